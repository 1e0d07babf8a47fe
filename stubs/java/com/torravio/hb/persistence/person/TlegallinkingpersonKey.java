// Stand-in entity key of the platform: the legal link of a person with the company.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlegallinkingpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TlegallinkingpersonKey() {
    }

    public TlegallinkingpersonKey(Integer pCpersona, Integer pCpersona_compania, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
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
        if (!(pOther instanceof TlegallinkingpersonKey)) {
            return false;
        }
        TlegallinkingpersonKey other = (TlegallinkingpersonKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, cpersona_compania, fhasta);
    }
}
