// Stand-in entity of the platform: a step of an order of use of funds.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TORDENUTILIZACIONFONDOS")
public class Torderviewfounds implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TorderviewfoundsKey pk;
    private String cestatuscuenta;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String ctransaccion_cont;
    private String versiontransaccion_cont;

    public Torderviewfounds() {
    }

    public TorderviewfoundsKey getPk() {
        return pk;
    }

    public void setPk(TorderviewfoundsKey pPk) {
        this.pk = pPk;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String pCestatuscuenta) {
        this.cestatuscuenta = pCestatuscuenta;
    }

    public String getCategoria_capital() {
        return categoria_capital;
    }

    public String getCgrupobalance_capital() {
        return cgrupobalance_capital;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public String getCtransaccion_cont() {
        return ctransaccion_cont;
    }

    public String getVersiontransaccion_cont() {
        return versiontransaccion_cont;
    }
}
