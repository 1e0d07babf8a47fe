// Stand-in entity key of the platform: a voucher of the tax withheld from the interest an account was paid.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountholdbackvoucherKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer subcuenta;
    private Integer cpersona;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TaccountholdbackvoucherKey() {
    }

    public TaccountholdbackvoucherKey(String pCcuenta, Integer pSubcuenta, Integer pCpersona, Integer pCpersona_compania, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.subcuenta = pSubcuenta;
        this.cpersona = pCpersona;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountholdbackvoucherKey)) {
            return false;
        }
        TaccountholdbackvoucherKey other = (TaccountholdbackvoucherKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(subcuenta, other.subcuenta) && Objects.equals(cpersona, other.cpersona) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, subcuenta, cpersona, cpersona_compania, fhasta);
    }
}
