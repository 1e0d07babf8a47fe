// Stand-in entity of the platform: a check of another place deposited in an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUESREMESAS")
public class Tremitcheckaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TremitcheckaccountKey pk;
    private String ccuenta;
    private BigDecimal valorcheque;
    private String devuelto;
    private String confirmado;
    private Date fconfirmacion;
    private Integer ctipocuentacamara;
    private Date faliberar;
    private Date fdevolucion;
    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private String numeromensaje;
    private Date fcarga;
    private Date fcontabledeposito;
    private Date fcheque;
    private String numerocartaremesa;

    public Tremitcheckaccount() {
    }

    public TremitcheckaccountKey getPk() {
        return pk;
    }

    public void setPk(TremitcheckaccountKey pPk) {
        this.pk = pPk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public BigDecimal getValorcheque() {
        return valorcheque;
    }

    public void setValorcheque(BigDecimal pValorcheque) {
        this.valorcheque = pValorcheque;
    }

    public void setDevuelto(String pDevuelto) {
        this.devuelto = pDevuelto;
    }

    public void setConfirmado(String pConfirmado) {
        this.confirmado = pConfirmado;
    }

    public Date getFconfirmacion() {
        return fconfirmacion;
    }

    public void setFconfirmacion(Date pFconfirmacion) {
        this.fconfirmacion = pFconfirmacion;
    }

    public Date getFaliberar() {
        return faliberar;
    }

    public void setFaliberar(Date pFaliberar) {
        this.faliberar = pFaliberar;
    }

    public Date getFdevolucion() {
        return fdevolucion;
    }

    public void setFdevolucion(Date pFdevolucion) {
        this.fdevolucion = pFdevolucion;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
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

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Date getFcarga() {
        return fcarga;
    }

    public void setFcarga(Date pFcarga) {
        this.fcarga = pFcarga;
    }

    public Date getFcontabledeposito() {
        return fcontabledeposito;
    }

    public void setFcontabledeposito(Date pFcontabledeposito) {
        this.fcontabledeposito = pFcontabledeposito;
    }

    public Date getFcheque() {
        return fcheque;
    }

    public void setFcheque(Date pFcheque) {
        this.fcheque = pFcheque;
    }

    public void setNumerocartaremesa(String pNumerocartaremesa) {
        this.numerocartaremesa = pNumerocartaremesa;
    }
}
