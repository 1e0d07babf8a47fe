// Stand-in entity key of the platform: a row of a report's staging table of many text parameters.
package com.torravio.hb.persistence.rep;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TreportmultiparameterKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Long secuencia;
    private Timestamp fhasta;

    public TreportmultiparameterKey() {
    }

    public TreportmultiparameterKey(Integer pCpersona_compania, Long pSecuencia, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.secuencia = pSecuencia;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long pSecuencia) {
        this.secuencia = pSecuencia;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TreportmultiparameterKey)) {
            return false;
        }
        TreportmultiparameterKey other = (TreportmultiparameterKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(secuencia, other.secuencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, secuencia, fhasta);
    }
}
