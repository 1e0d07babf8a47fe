// Stand-in entity key of the platform: a balance of one category of an account's view credit.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbalanceviewcreditKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Date fcontablehasta;
    private String particion;
    private String categoria;
    private String cgrupobalance;
    private Integer subcuenta;
    private Integer cpersona_compania;

    public TbalanceviewcreditKey() {
    }

    public TbalanceviewcreditKey(String pCcuenta, Date pFcontablehasta, String pParticion, String pCategoria, String pCgrupobalance, Integer pSubcuenta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fcontablehasta = pFcontablehasta;
        this.particion = pParticion;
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

    public Date getFcontablehasta() {
        return fcontablehasta;
    }

    public void setFcontablehasta(Date pFcontablehasta) {
        this.fcontablehasta = pFcontablehasta;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String pParticion) {
        this.particion = pParticion;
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
        if (!(pOther instanceof TbalanceviewcreditKey)) {
            return false;
        }
        TbalanceviewcreditKey other = (TbalanceviewcreditKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fcontablehasta, other.fcontablehasta) && Objects.equals(particion, other.particion) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(subcuenta, other.subcuenta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fcontablehasta, particion, categoria, cgrupobalance, subcuenta, cpersona_compania);
    }
}
