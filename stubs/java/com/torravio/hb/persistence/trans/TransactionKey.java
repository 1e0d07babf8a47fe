// Stand-in entity key of the platform: a transaction of a subsystem and its description in a language.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TransactionKey() {
    }

    public TransactionKey(String pCidioma, String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.fhasta = pFhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TransactionKey)) {
            return false;
        }
        TransactionKey other = (TransactionKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta);
    }
}
