// Stand-in entity key of the platform: the general tariff of an item of a subsystem's transaction.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TgeneraltariffKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private Integer rubro;
    private Timestamp fhasta;

    public TgeneraltariffKey() {
    }

    public TgeneraltariffKey(String pCsubsistema, String pCtransaccion, Integer pRubro, Timestamp pFhasta) {
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.rubro = pRubro;
        this.fhasta = pFhasta;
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

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TgeneraltariffKey)) {
            return false;
        }
        TgeneraltariffKey other = (TgeneraltariffKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(rubro, other.rubro) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, rubro, fhasta);
    }
}
