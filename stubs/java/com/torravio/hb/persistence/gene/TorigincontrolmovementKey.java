// Stand-in entity key of the platform: the control of the origin of a message's movements: its review and qualification.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TorigincontrolmovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Timestamp fhasta;

    public TorigincontrolmovementKey() {
    }

    public TorigincontrolmovementKey(String pNumeromensaje, Timestamp pFhasta) {
        this.numeromensaje = pNumeromensaje;
        this.fhasta = pFhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TorigincontrolmovementKey)) {
            return false;
        }
        TorigincontrolmovementKey other = (TorigincontrolmovementKey) pOther;
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, fhasta);
    }
}
