// Stand-in entity key of the platform: a report written, its file and folder, numbered in the order written.
package com.torravio.hb.persistence.rep;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlogreportsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer secuencia;

    public TlogreportsKey() {
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlogreportsKey)) {
            return false;
        }
        TlogreportsKey other = (TlogreportsKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, ctransaccion, versiontransaccion, secuencia);
    }
}
