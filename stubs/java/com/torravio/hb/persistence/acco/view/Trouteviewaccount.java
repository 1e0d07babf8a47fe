// Stand-in entity of the platform: a debit that an account could not cover, routed to an officer.
package com.torravio.hb.persistence.acco.view;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTAENRUTA")
public class Trouteviewaccount implements Serializable, TransportBean {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrouteviewaccountKey pk;
    private Integer csucursal_origen;
    private Integer coficina_origen;
    private String cmoneda;
    private BigDecimal monto;
    private String numerodocumento;
    private String csubsistema;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private String numeromensaje;
    private String cusuario_ingresa;
    private String cusuario_procesa;
    private String estatusruta;

    public Trouteviewaccount() {
    }

    public TrouteviewaccountKey getPk() {
        return pk;
    }

    public void setPk(TrouteviewaccountKey pPk) {
        this.pk = pPk;
    }

    public Integer getCsucursal_origen() {
        return csucursal_origen;
    }

    public Integer getCoficina_origen() {
        return coficina_origen;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
        this.csubsistema_transaccion = pCsubsistema_transaccion;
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

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public void setCusuario_procesa(String pCusuario_procesa) {
        this.cusuario_procesa = pCusuario_procesa;
    }

    public void setEstatusruta(String pEstatusruta) {
        this.estatusruta = pEstatusruta;
    }

    public String getCusuario_procesa() {
        return cusuario_procesa;
    }
}
