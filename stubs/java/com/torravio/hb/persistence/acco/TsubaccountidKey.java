// Stand-in entity key of the platform: a sub-account of an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubaccountidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer subcuenta;

    public TsubaccountidKey() {
    }

    public TsubaccountidKey(String pCcuenta, Integer pCpersona_compania, Integer pSubcuenta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.subcuenta = pSubcuenta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsubaccountidKey)) {
            return false;
        }
        TsubaccountidKey other = (TsubaccountidKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(subcuenta, other.subcuenta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, subcuenta);
    }
}
