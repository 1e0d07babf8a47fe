// Stand-in entity key of the platform: a telephone of a person.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtelephonepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer stelefono;
    private Timestamp fhasta;

    public TtelephonepersonKey() {
    }

    public TtelephonepersonKey(Integer pCpersona, Integer pStelefono, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.stelefono = pStelefono;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtelephonepersonKey)) {
            return false;
        }
        TtelephonepersonKey other = (TtelephonepersonKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(stelefono, other.stelefono) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, stelefono, fhasta);
    }
}
