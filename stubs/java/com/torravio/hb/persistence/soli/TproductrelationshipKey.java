// Stand-in entity key of the platform: a relationship of a person with a product, by language.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TproductrelationshipKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String crelacionproducto;
    private Timestamp fhasta;

    public TproductrelationshipKey() {
    }

    public TproductrelationshipKey(String pCidioma, String pCrelacionproducto, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.crelacionproducto = pCrelacionproducto;
        this.fhasta = pFhasta;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String pCrelacionproducto) {
        this.crelacionproducto = pCrelacionproducto;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TproductrelationshipKey)) {
            return false;
        }
        TproductrelationshipKey other = (TproductrelationshipKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(crelacionproducto, other.crelacionproducto) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, crelacionproducto, fhasta);
    }
}
