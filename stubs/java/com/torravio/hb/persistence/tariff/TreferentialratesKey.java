// Stand-in entity key of the platform: a reference rate of a company in a currency.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TreferentialratesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ctasareferencial;
    private String cmoneda;
    private Timestamp fhasta;

    public TreferentialratesKey() {
    }

    public TreferentialratesKey(Integer pCpersona_compania, String pCtasareferencial, String pCmoneda, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.ctasareferencial = pCtasareferencial;
        this.cmoneda = pCmoneda;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TreferentialratesKey)) {
            return false;
        }
        TreferentialratesKey other = (TreferentialratesKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ctasareferencial, other.ctasareferencial) && Objects.equals(cmoneda, other.cmoneda) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ctasareferencial, cmoneda, fhasta);
    }
}
