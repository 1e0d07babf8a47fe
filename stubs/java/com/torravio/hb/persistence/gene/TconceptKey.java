// Stand-in entity key of the platform: a concept of the items of transactions, described in a language.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconceptKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String cconcepto;
    private Timestamp fhasta;

    public TconceptKey() {
    }

    public TconceptKey(String pCidioma, String pCconcepto, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.cconcepto = pCconcepto;
        this.fhasta = pFhasta;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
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
        if (!(pOther instanceof TconceptKey)) {
            return false;
        }
        TconceptKey other = (TconceptKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(cconcepto, other.cconcepto) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cconcepto, fhasta);
    }
}
