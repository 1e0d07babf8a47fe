// Stand-in entity key of the platform: a person's relation to an account.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TpersonaccountKey() {
    }

    public TpersonaccountKey(Integer pCpersona, String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania) {
        this.cpersona = pCpersona;
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TpersonaccountKey)) {
            return false;
        }
        TpersonaccountKey other = (TpersonaccountKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccuenta, fhasta, cpersona_compania);
    }
}
