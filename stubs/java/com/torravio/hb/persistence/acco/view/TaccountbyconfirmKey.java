// Stand-in entity key of the platform: an amount credited to an account to be confirmed at its value date.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountbyconfirmKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp freal;
    private Integer cpersona_compania;

    public TaccountbyconfirmKey() {
    }

    public TaccountbyconfirmKey(String pCcuenta, Timestamp pFreal, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.freal = pFreal;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public void setFreal(Timestamp pFreal) {
        this.freal = pFreal;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountbyconfirmKey)) {
            return false;
        }
        TaccountbyconfirmKey other = (TaccountbyconfirmKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(freal, other.freal) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, freal, cpersona_compania);
    }
}
