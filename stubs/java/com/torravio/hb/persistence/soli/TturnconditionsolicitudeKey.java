// Stand-in entity key of the platform: a draw condition of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TturnconditionsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer ccondiciongiro;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public Long getCsolicitud() {
        return csolicitud;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public Integer getCcondiciongiro() {
        return ccondiciongiro;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TturnconditionsolicitudeKey)) {
            return false;
        }
        TturnconditionsolicitudeKey other = (TturnconditionsolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(secuencia, other.secuencia) && Objects.equals(ccondiciongiro, other.ccondiciongiro) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, ccondiciongiro, cpersona_compania, fhasta);
    }
}
