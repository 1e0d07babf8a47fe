// Stand-in entity key of the platform: a transaction of a subsystem.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TransactionidKey() {
    }

    public TransactionidKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion) {
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TransactionidKey)) {
            return false;
        }
        TransactionidKey other = (TransactionidKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
    }
}
