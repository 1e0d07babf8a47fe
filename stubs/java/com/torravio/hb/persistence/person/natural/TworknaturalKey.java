// Stand-in entity key of the platform: a job of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TworknaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer strabajo;
    private Timestamp fhasta;

    public TworknaturalKey() {
    }

    public TworknaturalKey(Integer pCpersona, Integer pStrabajo, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.strabajo = pStrabajo;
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
        if (!(pOther instanceof TworknaturalKey)) {
            return false;
        }
        TworknaturalKey other = (TworknaturalKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(strabajo, other.strabajo) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, strabajo, fhasta);
    }
}
