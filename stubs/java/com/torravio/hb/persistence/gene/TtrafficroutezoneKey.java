// Stand-in entity key of the platform: a zone of transit routes.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtrafficroutezoneKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String zonarutatransito;
    private Timestamp fhasta;

    public TtrafficroutezoneKey() {
    }

    public TtrafficroutezoneKey(String pZonarutatransito, Timestamp pFhasta) {
        this.zonarutatransito = pZonarutatransito;
        this.fhasta = pFhasta;
    }

    public String getZonarutatransito() {
        return zonarutatransito;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtrafficroutezoneKey)) {
            return false;
        }
        TtrafficroutezoneKey other = (TtrafficroutezoneKey) pOther;
        return Objects.equals(zonarutatransito, other.zonarutatransito) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zonarutatransito, fhasta);
    }
}
