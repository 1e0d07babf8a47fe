// Stand-in entity of the platform: a debit that an account could not cover, held for an officer's approval.
package com.torravio.hb.persistence.acco.view;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTAOBSERVADOS")
public class Tobservableviewaccount implements Serializable, TransportBean {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TobservableviewaccountKey pk;
    private Integer csucursal;
    private Integer coficina;
    private String cmoneda;
    private String numerodocumento;
    private String csubsistema;
    private String ctransaccion;
    private Integer rubro;
    private BigDecimal valor;
    private String estatusobservacion;
    private String motivoestatusobservacion;
    private String cusuario_oficialobservo;
    private Timestamp fproceso;
    private String automatico;
    private Date fechalote;
    private Integer numerolote;
    private Integer versioncontrol;

    public Tobservableviewaccount() {
    }

    public TobservableviewaccountKey getPk() {
        return pk;
    }

    public void setPk(TobservableviewaccountKey pPk) {
        this.pk = pPk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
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

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal pValor) {
        this.valor = pValor;
    }

    public void setEstatusobservacion(String pEstatusobservacion) {
        this.estatusobservacion = pEstatusobservacion;
    }

    public void setMotivoestatusobservacion(String pMotivoestatusobservacion) {
        this.motivoestatusobservacion = pMotivoestatusobservacion;
    }

    public void setCusuario_oficialobservo(String pCusuario_oficialobservo) {
        this.cusuario_oficialobservo = pCusuario_oficialobservo;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp pFproceso) {
        this.fproceso = pFproceso;
    }

    public void setAutomatico(String pAutomatico) {
        this.automatico = pAutomatico;
    }

    public Date getFechalote() {
        return fechalote;
    }

    public void setFechalote(Date pFechalote) {
        this.fechalote = pFechalote;
    }

    public Integer getNumerolote() {
        return numerolote;
    }

    public void setNumerolote(Integer pNumerolote) {
        this.numerolote = pNumerolote;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public String getCusuario_oficialobservo() {
        return cusuario_oficialobservo;
    }
}
