// Stand-in entity key of the platform: a line of the checkbooks' print table, by message and sequence.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcheckbookprintKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Long secuencia;

    public TcheckbookprintKey() {
    }

    public TcheckbookprintKey(String pNumeromensaje, Long pSecuencia) {
        this.numeromensaje = pNumeromensaje;
        this.secuencia = pSecuencia;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcheckbookprintKey)) {
            return false;
        }
        TcheckbookprintKey other = (TcheckbookprintKey) pOther;
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, secuencia);
    }
}
