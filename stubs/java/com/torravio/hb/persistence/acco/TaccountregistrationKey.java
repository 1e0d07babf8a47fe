// Stand-in entity key of the platform: an account's registration with the credit bureau and its exemption.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountregistrationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TaccountregistrationKey() {
    }

    public TaccountregistrationKey(String pCcuenta, Integer pCpersona_compania, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountregistrationKey)) {
            return false;
        }
        TaccountregistrationKey other = (TaccountregistrationKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, fhasta);
    }
}
