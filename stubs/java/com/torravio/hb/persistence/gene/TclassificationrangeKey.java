// Stand-in entity key of the platform: a term range of an accounting classification, by subsystem, classification, account status, operation status and term code.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TclassificationrangeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String cclasificacioncontable;
    private String cestatuscuenta;
    private String cestadooperacion;
    private String codigoplazo;

    public String getCodigoplazo() {
        return codigoplazo;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TclassificationrangeKey)) {
            return false;
        }
        TclassificationrangeKey other = (TclassificationrangeKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cclasificacioncontable, other.cclasificacioncontable)
                && Objects.equals(cestatuscuenta, other.cestatuscuenta) && Objects.equals(cestadooperacion, other.cestadooperacion)
                && Objects.equals(codigoplazo, other.codigoplazo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, cclasificacioncontable, cestatuscuenta, cestadooperacion, codigoplazo);
    }
}
