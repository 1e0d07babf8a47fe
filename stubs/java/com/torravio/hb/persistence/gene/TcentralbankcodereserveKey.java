// Stand-in entity key of the platform: a central bank reserve code of transfers, described in a language.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcentralbankcodereserveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ccodigobcreserva;
    private Timestamp fhasta;

    public TcentralbankcodereserveKey() {
    }

    public TcentralbankcodereserveKey(String pCidioma, String pCcodigobcreserva, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.ccodigobcreserva = pCcodigobcreserva;
        this.fhasta = pFhasta;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public String getCcodigobcreserva() {
        return ccodigobcreserva;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcentralbankcodereserveKey)) {
            return false;
        }
        TcentralbankcodereserveKey other = (TcentralbankcodereserveKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(ccodigobcreserva, other.ccodigobcreserva) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ccodigobcreserva, fhasta);
    }
}
