// Stand-in entity key of the platform: the rate of a balance category of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategoryratesolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private String categoria;
    private String cgrupobalance;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TcategoryratesolicitudeKey() {
    }

    public TcategoryratesolicitudeKey(Long pCsolicitud, Integer pSecuencia, String pCategoria, String pCgrupobalance, Integer pCpersona_compania, Timestamp pFhasta) {
        this.csolicitud = pCsolicitud;
        this.secuencia = pSecuencia;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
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

    public String getCategoria_capital() {
        return categoria_capital;
    }

    public String getCgrupobalance_capital() {
        return cgrupobalance_capital;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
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
        if (!(pOther instanceof TcategoryratesolicitudeKey)) {
            return false;
        }
        TcategoryratesolicitudeKey other = (TcategoryratesolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(secuencia, other.secuencia) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, secuencia, categoria, cgrupobalance, cpersona_compania, fhasta);
    }
}
