// Stand-in entity key of the platform: who verified and who authorized an image and when.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TimagesverificationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cimagen;
    private Integer secuencia;
    private Timestamp fhasta;

    public TimagesverificationKey() {
    }

    public TimagesverificationKey(Long pCimagen, Integer pSecuencia, Timestamp pFhasta) {
        this.cimagen = pCimagen;
        this.secuencia = pSecuencia;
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
        if (!(pOther instanceof TimagesverificationKey)) {
            return false;
        }
        TimagesverificationKey other = (TimagesverificationKey) pOther;
        return Objects.equals(cimagen, other.cimagen) && Objects.equals(secuencia, other.secuencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cimagen, secuencia, fhasta);
    }
}
