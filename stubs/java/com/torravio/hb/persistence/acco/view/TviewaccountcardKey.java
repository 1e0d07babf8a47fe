// Stand-in entity key of the platform: a card tied to a demand-deposit account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TviewaccountcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ccuenta;
    private String numerotarjeta;
    private Timestamp fhasta;

    public TviewaccountcardKey() {
    }

    public TviewaccountcardKey(Integer pCpersona_compania, String pCcuenta, String pNumerotarjeta, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.ccuenta = pCcuenta;
        this.numerotarjeta = pNumerotarjeta;
        this.fhasta = pFhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TviewaccountcardKey)) {
            return false;
        }
        TviewaccountcardKey other = (TviewaccountcardKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(numerotarjeta, other.numerotarjeta) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ccuenta, numerotarjeta, fhasta);
    }
}
