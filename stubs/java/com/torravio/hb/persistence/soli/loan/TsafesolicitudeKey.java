// Stand-in entity key of the platform: an insurance of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsafesolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer versionparametros;
    private Integer copcionseguro;
    private String ctiposeguro;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public Long getCsolicitud() {
        return csolicitud;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public Integer getVersionparametros() {
        return versionparametros;
    }

    public Integer getCopcionseguro() {
        return copcionseguro;
    }

    public String getCtiposeguro() {
        return ctiposeguro;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsafesolicitudeKey)) {
            return false;
        }
        TsafesolicitudeKey other = (TsafesolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(secuencia, other.secuencia) && Objects.equals(versionparametros, other.versionparametros) && Objects.equals(copcionseguro, other.copcionseguro) && Objects.equals(ctiposeguro, other.ctiposeguro) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, versionparametros, copcionseguro, ctiposeguro, cpersona_compania, fhasta);
    }
}
