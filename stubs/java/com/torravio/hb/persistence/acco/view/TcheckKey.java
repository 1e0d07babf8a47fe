// Stand-in entity key of the platform: a check of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class TcheckKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer numerocheque;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    /** The checkbook of the check, which the check's row keeps beside its key (no part of the key). */
    @Transient
    private Integer schequera;

    public TcheckKey() {
    }

    public TcheckKey(String pCcuenta, Integer pNumerocheque, Timestamp pFhasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.numerocheque = pNumerocheque;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getNumerocheque() {
        return numerocheque;
    }

    public void setNumerocheque(Integer pNumerocheque) {
        this.numerocheque = pNumerocheque;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getSchequera() {
        return schequera;
    }

    void setSchequera(Integer pSchequera) {
        this.schequera = pSchequera;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcheckKey)) {
            return false;
        }
        TcheckKey other = (TcheckKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(numerocheque, other.numerocheque) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, numerocheque, fhasta, cpersona_compania);
    }
}
