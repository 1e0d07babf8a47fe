// Stand-in entity key of the platform: a stored image.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TimageKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cimagen;
    private Timestamp fhasta;

    public TimageKey() {
    }

    public TimageKey(Long pCimagen, Timestamp pFhasta) {
        this.cimagen = pCimagen;
        this.fhasta = pFhasta;
    }

    public Long getCimagen() {
        return cimagen;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TimageKey)) {
            return false;
        }
        TimageKey other = (TimageKey) pOther;
        return Objects.equals(cimagen, other.cimagen) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cimagen, fhasta);
    }
}
