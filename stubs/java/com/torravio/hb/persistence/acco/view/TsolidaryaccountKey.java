// Stand-in entity key of the platform: an account tied to a solidary account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolidaryaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String ccuenta_solidaria;

    public TsolidaryaccountKey() {
    }

    public TsolidaryaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, String pCcuenta_solidaria) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.ccuenta_solidaria = pCcuenta_solidaria;
    }

    public String getCcuenta_solidaria() {
        return ccuenta_solidaria;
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
        if (!(pOther instanceof TsolidaryaccountKey)) {
            return false;
        }
        TsolidaryaccountKey other = (TsolidaryaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ccuenta_solidaria, other.ccuenta_solidaria);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, ccuenta_solidaria);
    }
}
