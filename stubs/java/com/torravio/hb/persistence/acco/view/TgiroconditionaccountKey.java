// Stand-in entity key of the platform: the withdrawal condition of an account: how many of its signers must sign.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TgiroconditionaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer ccondiciongiro;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TgiroconditionaccountKey() {
    }

    public TgiroconditionaccountKey(String pCcuenta, Integer pCcondiciongiro, Timestamp pFhasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.ccondiciongiro = pCcondiciongiro;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCcondiciongiro() {
        return ccondiciongiro;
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
        if (!(pOther instanceof TgiroconditionaccountKey)) {
            return false;
        }
        TgiroconditionaccountKey other = (TgiroconditionaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(ccondiciongiro, other.ccondiciongiro) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, ccondiciongiro, fhasta, cpersona_compania);
    }
}
