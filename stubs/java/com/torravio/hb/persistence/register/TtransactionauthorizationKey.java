// Stand-in entity key of the platform: a request held for authorization under a rule, with its message.
package com.torravio.hb.persistence.register;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtransactionauthorizationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer creglaautorizacion;
    private Timestamp fhasta;

    public TtransactionauthorizationKey() {
    }

    public TtransactionauthorizationKey(String pNumeromensaje, Integer pCreglaautorizacion, Timestamp pFhasta) {
        this.numeromensaje = pNumeromensaje;
        this.creglaautorizacion = pCreglaautorizacion;
        this.fhasta = pFhasta;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtransactionauthorizationKey)) {
            return false;
        }
        TtransactionauthorizationKey other = (TtransactionauthorizationKey) pOther;
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(creglaautorizacion, other.creglaautorizacion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, creglaautorizacion, fhasta);
    }
}
