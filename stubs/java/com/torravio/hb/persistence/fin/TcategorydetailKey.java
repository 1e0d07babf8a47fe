// Stand-in entity key of the platform: the detail of a balance category.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategorydetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;
    private Integer cpersona_compania;

    public TcategorydetailKey() {
    }

    public TcategorydetailKey(String pCategoria, String pCgrupobalance, Integer pCpersona_compania) {
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategorydetailKey)) {
            return false;
        }
        TcategorydetailKey other = (TcategorydetailKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, cpersona_compania);
    }
}
