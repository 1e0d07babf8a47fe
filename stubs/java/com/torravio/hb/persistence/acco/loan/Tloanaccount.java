// Stand-in entity of the platform: a loan account's own data.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACOLOCACIONES")
public class Tloanaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TloanaccountKey pk;
    private String cestadooperacion;

    public Tloanaccount() {
    }

    public TloanaccountKey getPk() {
        return pk;
    }

    public void setPk(TloanaccountKey pPk) {
        this.pk = pPk;
    }

    public String getCestadooperacion() {
        return cestadooperacion;
    }
}
