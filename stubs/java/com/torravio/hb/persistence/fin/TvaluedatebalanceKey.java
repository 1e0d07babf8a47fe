// Stand-in entity key of the platform: a balance of an account by value date.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TvaluedatebalanceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Date fvalorhasta;
    private String categoria;
    private String cgrupobalance;
    private Integer subcuenta;
    private Integer cpersona_compania;

    public TvaluedatebalanceKey() {
    }

    public TvaluedatebalanceKey(String pCcuenta, Date pFvalorhasta, String pCategoria, String pCgrupobalance, Integer pSubcuenta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fvalorhasta = pFvalorhasta;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.subcuenta = pSubcuenta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Date getFvalorhasta() {
        return fvalorhasta;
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

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TvaluedatebalanceKey)) {
            return false;
        }
        TvaluedatebalanceKey other = (TvaluedatebalanceKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fvalorhasta, other.fvalorhasta) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(subcuenta, other.subcuenta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fvalorhasta, categoria, cgrupobalance, subcuenta, cpersona_compania);
    }
}
