// Stand-in entity key of the platform: a currency and its description.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcurrencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String cmoneda;
    private Timestamp fhasta;

    public TcurrencyKey() {
    }

    public TcurrencyKey(String pCmoneda, Timestamp pFhasta) {
        this.cmoneda = pCmoneda;
        this.fhasta = pFhasta;
    }

    /** A currency's description in a language. */
    public TcurrencyKey(String pCidioma, String pCmoneda, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.cmoneda = pCmoneda;
        this.fhasta = pFhasta;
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
        if (!(pOther instanceof TcurrencyKey)) {
            return false;
        }
        TcurrencyKey other = (TcurrencyKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(cmoneda, other.cmoneda) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cmoneda, fhasta);
    }
}
