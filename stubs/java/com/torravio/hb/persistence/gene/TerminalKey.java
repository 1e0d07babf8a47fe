// Stand-in entity key of the platform: a terminal of the platform and its address.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TerminalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cterminal;
    private Timestamp fhasta;

    public TerminalKey() {
    }

    public TerminalKey(String pCterminal, Timestamp pFhasta) {
        this.cterminal = pCterminal;
        this.fhasta = pFhasta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TerminalKey)) {
            return false;
        }
        TerminalKey other = (TerminalKey) pOther;
        return Objects.equals(cterminal, other.cterminal) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cterminal, fhasta);
    }
}
