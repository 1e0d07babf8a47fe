// Stand-in entity of the platform: the last close of an account and its result.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAFECHACONTABLE")
public class Taccountingdateaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountingdateaccountKey pk;
    private Date fultimocierre;
    private String cresultado;

    public Taccountingdateaccount() {
    }

    public TaccountingdateaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdateaccountKey pPk) {
        this.pk = pPk;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String pCresultado) {
        this.cresultado = pCresultado;
    }
}
