// Stand-in entity of the platform: a request to register an account with the credit bureau and the bureau's answer.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAMATRICULACIONSOLICITUD")
public class Taccountregistrationsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountregistrationsolicitudeKey pk;
    private String tipoproceso;
    private String estadoproceso;
    private Date fprocesoestado;
    private String observaciones;
    private Date fprocesoarchivo;
    private String respuesta;
    private String textorespuesta;
    private String cusuario;
    private Integer coficina;
    private Integer csucursal;

    public Taccountregistrationsolicitude() {
    }

    public TaccountregistrationsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TaccountregistrationsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public String getTipoproceso() {
        return tipoproceso;
    }

    public String getEstadoproceso() {
        return estadoproceso;
    }

    public void setEstadoproceso(String pEstadoproceso) {
        this.estadoproceso = pEstadoproceso;
    }

    public void setFprocesoestado(Date pFprocesoestado) {
        this.fprocesoestado = pFprocesoestado;
    }

    public void setObservaciones(String pObservaciones) {
        this.observaciones = pObservaciones;
    }

    public void setFprocesoarchivo(Date pFprocesoarchivo) {
        this.fprocesoarchivo = pFprocesoarchivo;
    }

    public void setRespuesta(String pRespuesta) {
        this.respuesta = pRespuesta;
    }

    public void setTextorespuesta(String pTextorespuesta) {
        this.textorespuesta = pTextorespuesta;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }
}
