// Stand-in entity key of the platform: the percent of a concept.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconceptporcentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cconcepto;
    private Timestamp fhasta;

    public TconceptporcentKey() {
    }

    public TconceptporcentKey(String pCconcepto, Timestamp pFhasta) {
        this.cconcepto = pCconcepto;
        this.fhasta = pFhasta;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TconceptporcentKey)) {
            return false;
        }
        TconceptporcentKey other = (TconceptporcentKey) pOther;
        return Objects.equals(cconcepto, other.cconcepto) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cconcepto, fhasta);
    }
}
