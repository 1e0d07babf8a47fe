// Stand-in entity key of the platform: a user of the platform.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TuserKey() {
    }

    public TuserKey(String pCusuario, Timestamp pFhasta) {
        this.cusuario = pCusuario;
        this.fhasta = pFhasta;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TuserKey)) {
            return false;
        }
        TuserKey other = (TuserKey) pOther;
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
