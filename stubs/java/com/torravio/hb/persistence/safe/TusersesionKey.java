// Stand-in entity key of the platform: the session a user holds open at a terminal.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusersesionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TusersesionKey() {
    }

    public TusersesionKey(String pCusuario, Timestamp pFhasta) {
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
        if (!(pOther instanceof TusersesionKey)) {
            return false;
        }
        TusersesionKey other = (TusersesionKey) pOther;
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
