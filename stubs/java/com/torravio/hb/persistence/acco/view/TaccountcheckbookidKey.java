// Stand-in entity key of the platform: the identity of a checkbook of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountcheckbookidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ccuenta;
    private Integer schequera;

    public TaccountcheckbookidKey() {
    }

    public TaccountcheckbookidKey(Integer pCpersona_compania, String pCcuenta, Integer pSchequera) {
        this.cpersona_compania = pCpersona_compania;
        this.ccuenta = pCcuenta;
        this.schequera = pSchequera;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getSchequera() {
        return schequera;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountcheckbookidKey)) {
            return false;
        }
        TaccountcheckbookidKey other = (TaccountcheckbookidKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(schequera, other.schequera);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ccuenta, schequera);
    }
}
