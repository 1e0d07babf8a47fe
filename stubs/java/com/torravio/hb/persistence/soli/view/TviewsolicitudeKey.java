// Stand-in entity key of the platform: the view-account data of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TviewsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TviewsolicitudeKey() {
    }

    public TviewsolicitudeKey(Long pCsolicitud, Integer pSecuencia, Integer pCpersona_compania, Timestamp pFhasta) {
        this.csolicitud = pCsolicitud;
        this.secuencia = pSecuencia;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long pCsolicitud) {
        this.csolicitud = pCsolicitud;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer pSecuencia) {
        this.secuencia = pSecuencia;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TviewsolicitudeKey)) {
            return false;
        }
        TviewsolicitudeKey other = (TviewsolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(secuencia, other.secuencia) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, cpersona_compania, fhasta);
    }
}
