// Stand-in entity of the platform: a movement of a demand-deposit account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "VTRANSACCIONESVISTAFECHA")
public class Vviewtransactiondate implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VviewtransactiondateKey pk;
    private Timestamp freal;
    private Date fcontable;

    public Vviewtransactiondate() {
    }

    public VviewtransactiondateKey getPk() {
        return pk;
    }

    public void setPk(VviewtransactiondateKey pPk) {
        this.pk = pPk;
    }

    public void setFreal(Timestamp pFreal) {
        this.freal = pFreal;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }
}
