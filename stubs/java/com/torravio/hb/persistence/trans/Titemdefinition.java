// Stand-in entity of the platform: an item of a transaction.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONRUBROSDEFINICION")
public class Titemdefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitemdefinitionKey pk;
    private Integer cpersona_compania;
    private Integer rubro_par;
    private String categoria;
    private String cgrupobalance;
    private String cconcepto;
    private String debitocredito;
    private String tienetarifario;
    private String calculaimpuesto;
    private String cestatuscuenta;
    private Integer ccodigoplantilla;

    public Titemdefinition() {
    }

    public TitemdefinitionKey getPk() {
        return pk;
    }

    public void setPk(TitemdefinitionKey pPk) {
        this.pk = pPk;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getRubro_par() {
        return rubro_par;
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

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String pDebitocredito) {
        this.debitocredito = pDebitocredito;
    }

    public String getTienetarifario() {
        return tienetarifario;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String pCestatuscuenta) {
        this.cestatuscuenta = pCestatuscuenta;
    }

    public Integer getCcodigoplantilla() {
        return ccodigoplantilla;
    }
}
