// Stand-in entity of the platform: a signer of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAFIRMANTES")
public class Tsignatoryaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsignatoryaccountKey pk;
    private Timestamp fdesde;
    private String categoriafirma;
    private String estatusfirma;

    public Tsignatoryaccount() {
    }

    public Tsignatoryaccount(TsignatoryaccountKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TsignatoryaccountKey getPk() {
        return pk;
    }

    public void setPk(TsignatoryaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getCategoriafirma() {
        return categoriafirma;
    }

    public void setCategoriafirma(String pCategoriafirma) {
        this.categoriafirma = pCategoriafirma;
    }

    public String getEstatusfirma() {
        return estatusfirma;
    }

    public void setEstatusfirma(String pEstatusfirma) {
        this.estatusfirma = pEstatusfirma;
    }

    public Object cloneMe() {
        try {
            Tsignatoryaccount copy = (Tsignatoryaccount) super.clone();
            copy.pk = new TsignatoryaccountKey(pk.getCcuenta(), pk.getFhasta(), pk.getCpersona_compania(), pk.getCpersona());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
