// Stand-in entity key of the platform: an income or expense of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TexpendituresrevenuesnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    public TexpendituresrevenuesnaturalKey() {
    }

    public TexpendituresrevenuesnaturalKey(Integer pCpersona, Timestamp pFhasta) {
        this.cpersona = pCpersona;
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
        if (!(pOther instanceof TexpendituresrevenuesnaturalKey)) {
            return false;
        }
        TexpendituresrevenuesnaturalKey other = (TexpendituresrevenuesnaturalKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}
