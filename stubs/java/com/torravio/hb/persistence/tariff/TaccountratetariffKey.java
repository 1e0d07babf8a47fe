// Stand-in entity key of the platform: the rate of a balance category agreed for an account.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountratetariffKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String categoria;
    private String cmoneda;

    public TaccountratetariffKey() {
    }

    public TaccountratetariffKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, String pCategoria, String pCmoneda) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.categoria = pCategoria;
        this.cmoneda = pCmoneda;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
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

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountratetariffKey)) {
            return false;
        }
        TaccountratetariffKey other = (TaccountratetariffKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(categoria, other.categoria) && Objects.equals(cmoneda, other.cmoneda);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, categoria, cmoneda);
    }
}
