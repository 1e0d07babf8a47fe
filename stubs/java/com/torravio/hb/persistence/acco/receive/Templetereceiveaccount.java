// Stand-in entity of the platform: how a receivable left by an item of a template code is collected.
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPLANTILLACUENTASPORCOBRAR")
public class Templetereceiveaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TempletereceiveaccountKey pk;
    private Integer prioridad;
    private String sobregira;
    private String cobroparcial;
    private BigDecimal minimoacobrar;
    private Integer plazo;
    private String csubsistema_registro;
    private String ctransaccion_registro;
    private String versiontransaccion_registro;
    private Integer rubro_registro;
    private String csubsistema_cobro;
    private String ctransaccion_cobro;
    private String versiontransaccion_cobro;
    private Integer rubro_cobro;
    private String csubsistema_vencimiento;
    private String ctransaccion_vencimiento;
    private String versiontransaccion_vencimiento;
    private Integer rubro_vencimiento;
    private String pagodeterceros;

    public Templetereceiveaccount() {
    }

    public TempletereceiveaccountKey getPk() {
        return pk;
    }

    public void setPk(TempletereceiveaccountKey pPk) {
        this.pk = pPk;
    }

    public Integer getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(Integer pPrioridad) {
        this.prioridad = pPrioridad;
    }

    public String getSobregira() {
        return sobregira;
    }

    public void setSobregira(String pSobregira) {
        this.sobregira = pSobregira;
    }

    public String getCobroparcial() {
        return cobroparcial;
    }

    public void setCobroparcial(String pCobroparcial) {
        this.cobroparcial = pCobroparcial;
    }

    public BigDecimal getMinimoacobrar() {
        return minimoacobrar;
    }

    public void setMinimoacobrar(BigDecimal pMinimoacobrar) {
        this.minimoacobrar = pMinimoacobrar;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer pPlazo) {
        this.plazo = pPlazo;
    }

    public String getCsubsistema_registro() {
        return csubsistema_registro;
    }

    public void setCsubsistema_registro(String pCsubsistema_registro) {
        this.csubsistema_registro = pCsubsistema_registro;
    }

    public String getCtransaccion_registro() {
        return ctransaccion_registro;
    }

    public void setCtransaccion_registro(String pCtransaccion_registro) {
        this.ctransaccion_registro = pCtransaccion_registro;
    }

    public String getVersiontransaccion_registro() {
        return versiontransaccion_registro;
    }

    public void setVersiontransaccion_registro(String pVersiontransaccion_registro) {
        this.versiontransaccion_registro = pVersiontransaccion_registro;
    }

    public Integer getRubro_registro() {
        return rubro_registro;
    }

    public void setRubro_registro(Integer pRubro_registro) {
        this.rubro_registro = pRubro_registro;
    }

    public String getCsubsistema_cobro() {
        return csubsistema_cobro;
    }

    public void setCsubsistema_cobro(String pCsubsistema_cobro) {
        this.csubsistema_cobro = pCsubsistema_cobro;
    }

    public String getCtransaccion_cobro() {
        return ctransaccion_cobro;
    }

    public void setCtransaccion_cobro(String pCtransaccion_cobro) {
        this.ctransaccion_cobro = pCtransaccion_cobro;
    }

    public String getVersiontransaccion_cobro() {
        return versiontransaccion_cobro;
    }

    public void setVersiontransaccion_cobro(String pVersiontransaccion_cobro) {
        this.versiontransaccion_cobro = pVersiontransaccion_cobro;
    }

    public Integer getRubro_cobro() {
        return rubro_cobro;
    }

    public void setRubro_cobro(Integer pRubro_cobro) {
        this.rubro_cobro = pRubro_cobro;
    }

    public String getCsubsistema_vencimiento() {
        return csubsistema_vencimiento;
    }

    public void setCsubsistema_vencimiento(String pCsubsistema_vencimiento) {
        this.csubsistema_vencimiento = pCsubsistema_vencimiento;
    }

    public String getCtransaccion_vencimiento() {
        return ctransaccion_vencimiento;
    }

    public void setCtransaccion_vencimiento(String pCtransaccion_vencimiento) {
        this.ctransaccion_vencimiento = pCtransaccion_vencimiento;
    }

    public String getVersiontransaccion_vencimiento() {
        return versiontransaccion_vencimiento;
    }

    public void setVersiontransaccion_vencimiento(String pVersiontransaccion_vencimiento) {
        this.versiontransaccion_vencimiento = pVersiontransaccion_vencimiento;
    }

    public Integer getRubro_vencimiento() {
        return rubro_vencimiento;
    }

    public void setRubro_vencimiento(Integer pRubro_vencimiento) {
        this.rubro_vencimiento = pRubro_vencimiento;
    }

    public String getPagodeterceros() {
        return pagodeterceros;
    }

    public void setPagodeterceros(String pPagodeterceros) {
        this.pagodeterceros = pPagodeterceros;
    }
}
