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
