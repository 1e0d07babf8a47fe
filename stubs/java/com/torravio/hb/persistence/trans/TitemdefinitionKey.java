// Stand-in entity key of the platform: an item of a transaction.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TitemdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;

    public TitemdefinitionKey() {
    }

    public TitemdefinitionKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Integer pRubro) {
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.rubro = pRubro;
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

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TitemdefinitionKey)) {
            return false;
        }
        TitemdefinitionKey other = (TitemdefinitionKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(rubro, other.rubro);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
    }
}
