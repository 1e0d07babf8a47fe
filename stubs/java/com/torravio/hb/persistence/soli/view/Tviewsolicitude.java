// Stand-in entity of the platform: the view-account data of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli.view;

import java.io.Serializable;
import java.sql.Date;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDVISTA")
public class Tviewsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewsolicitudeKey pk;
    private Integer plazo;
    private Integer esahorro;
    private String cbasecalculo;
    private String capitalizaencorte;
    private Integer cfrecuencia_corte;
    private Integer diacorte;
    private Integer cordenutilizacionfondos;
    private String estadocuenta;
    private String sobrecheques;
    private String sobregirocontratado;
    private String sobregiroocasional;
    private Integer coficina_retencion;
    private Integer csucursal_retencion;
    private String ctipoestadocuenta;
    private String cusuario_ingreso;
    private String primernombreenchequera;
    private String segundonombreenchequera;
    private String retenerestadocuenta;
    private BigDecimal depositoinicial;
    private Date fvencimiento;
    private BigDecimal depositoinicialtransferencias;

    public Tviewsolicitude() {
    }

    public TviewsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TviewsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer pPlazo) {
        this.plazo = pPlazo;
    }

    public String getCapitalizaencorte() {
        return capitalizaencorte;
    }

    public void setCapitalizaencorte(String pCapitalizaencorte) {
        this.capitalizaencorte = pCapitalizaencorte;
    }

    public Integer getCfrecuencia_corte() {
        return cfrecuencia_corte;
    }

    public void setCfrecuencia_corte(Integer pCfrecuencia_corte) {
        this.cfrecuencia_corte = pCfrecuencia_corte;
    }

    public Integer getDiacorte() {
        return diacorte;
    }

    public void setDiacorte(Integer pDiacorte) {
        this.diacorte = pDiacorte;
    }

    public Integer getCordenutilizacionfondos() {
        return cordenutilizacionfondos;
    }

    public void setCordenutilizacionfondos(Integer pCordenutilizacionfondos) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
    }

    public String getEstadocuenta() {
        return estadocuenta;
    }

    public void setEstadocuenta(String pEstadocuenta) {
        this.estadocuenta = pEstadocuenta;
    }

    public String getSobrecheques() {
        return sobrecheques;
    }

    public void setSobrecheques(String pSobrecheques) {
        this.sobrecheques = pSobrecheques;
    }

    public String getSobregirocontratado() {
        return sobregirocontratado;
    }

    public void setSobregirocontratado(String pSobregirocontratado) {
        this.sobregirocontratado = pSobregirocontratado;
    }

    public String getSobregiroocasional() {
        return sobregiroocasional;
    }

    public void setSobregiroocasional(String pSobregiroocasional) {
        this.sobregiroocasional = pSobregiroocasional;
    }

    public Integer getCoficina_retencion() {
        return coficina_retencion;
    }

    public void setCoficina_retencion(Integer pCoficina_retencion) {
        this.coficina_retencion = pCoficina_retencion;
    }

    public Integer getCsucursal_retencion() {
        return csucursal_retencion;
    }

    public void setCsucursal_retencion(Integer pCsucursal_retencion) {
        this.csucursal_retencion = pCsucursal_retencion;
    }

    public String getCtipoestadocuenta() {
        return ctipoestadocuenta;
    }

    public void setCtipoestadocuenta(String pCtipoestadocuenta) {
        this.ctipoestadocuenta = pCtipoestadocuenta;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    public String getPrimernombreenchequera() {
        return primernombreenchequera;
    }

    public void setPrimernombreenchequera(String pPrimernombreenchequera) {
        this.primernombreenchequera = pPrimernombreenchequera;
    }

    public String getSegundonombreenchequera() {
        return segundonombreenchequera;
    }

    public void setSegundonombreenchequera(String pSegundonombreenchequera) {
        this.segundonombreenchequera = pSegundonombreenchequera;
    }

    public String getRetenerestadocuenta() {
        return retenerestadocuenta;
    }

    public void setRetenerestadocuenta(String pRetenerestadocuenta) {
        this.retenerestadocuenta = pRetenerestadocuenta;
    }

    public BigDecimal getDepositoinicial() {
        return depositoinicial;
    }

    public void setDepositoinicial(BigDecimal pDepositoinicial) {
        this.depositoinicial = pDepositoinicial;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date pFvencimiento) {
        this.fvencimiento = pFvencimiento;
    }

    public BigDecimal getDepositoinicialtransferencias() {
        return depositoinicialtransferencias;
    }

    public void setDepositoinicialtransferencias(BigDecimal pDepositoinicialtransferencias) {
        this.depositoinicialtransferencias = pDepositoinicialtransferencias;
    }
}
