// Stand-in entity key of the platform: a balance category of a subsystem.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubsystemcategorygroupKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;
    private String csubsistema;
    private Integer cpersona_compania;

    public TsubsystemcategorygroupKey() {
    }

    public TsubsystemcategorygroupKey(String pCategoria, String pCgrupobalance, String pCsubsistema, Integer pCpersona_compania) {
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.csubsistema = pCsubsistema;
        this.cpersona_compania = pCpersona_compania;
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

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsubsystemcategorygroupKey)) {
            return false;
        }
        TsubsystemcategorygroupKey other = (TsubsystemcategorygroupKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, csubsistema, cpersona_compania);
    }
}
