// Stand-in entity key of the platform: the default-interest category of a subsystem's balance category.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubsystemcategorygroupdefaultKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;
    private String csubsistema;
    private String categoria_mora;
    private String cgrupobalance_mora;

    public TsubsystemcategorygroupdefaultKey() {
    }

    public TsubsystemcategorygroupdefaultKey(String pCategoria, String pCgrupobalance, String pCsubsistema, String pCategoria_mora, String pCgrupobalance_mora) {
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.csubsistema = pCsubsistema;
        this.categoria_mora = pCategoria_mora;
        this.cgrupobalance_mora = pCgrupobalance_mora;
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

    public String getCategoria_mora() {
        return categoria_mora;
    }

    public String getCgrupobalance_mora() {
        return cgrupobalance_mora;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsubsystemcategorygroupdefaultKey)) {
            return false;
        }
        TsubsystemcategorygroupdefaultKey other = (TsubsystemcategorygroupdefaultKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(categoria_mora, other.categoria_mora) && Objects.equals(cgrupobalance_mora, other.cgrupobalance_mora);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, csubsistema, categoria_mora, cgrupobalance_mora);
    }
}
