// Stand-in entity of the platform: a draft or transfer, its accounts, amount and status.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGIROSTRANSFERENCIAS")
public class Ttransfergiro implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtransfergiroKey pk;
    private Integer cpersona_compania;
    private String ccuenta_debito;
    private String ccuenta_credito;
    private String cmoneda;
    private BigDecimal monto;
    private String nombrebeneficiario;
    private String estatusgiro;
    private String cresultado;
    private Integer csucursal;
    private Integer coficina;
    private String numerocontrato;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer ccodigoplaza;
    private String numeromensaje;
    private String ccodigobcreserva;
    private String detalle;
    private Integer versioncontrol;
    private java.sql.Timestamp fdesde;
    private java.sql.Date fvencimiento;
    private Integer cpersona_companiadebito;
    private Integer cfrecuencia;
    private Integer cpersona_companiacredito;
    private Integer dia;
    private java.sql.Date fproximopago;
    private java.sql.Date fultimopago;
    private String textoerror;
    private Integer intentospendientes;
    private String identificacionbeneficiario;
    private String ctipoidentificacion;
    private String ccodigoreferencia;
    private String cusuario_autorizacion;
    private java.sql.Timestamp fautorizacion;

    public Ttransfergiro() {
    }

    public java.sql.Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(java.sql.Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    /** The maturity of the draft or contract. */
    public java.sql.Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(java.sql.Date pFvencimiento) {
        this.fvencimiento = pFvencimiento;
    }

    public Integer getCpersona_companiadebito() {
        return cpersona_companiadebito;
    }

    public void setCpersona_companiadebito(Integer pCpersona_companiadebito) {
        this.cpersona_companiadebito = pCpersona_companiadebito;
    }

    public TtransfergiroKey getPk() {
        return pk;
    }

    public void setPk(TtransfergiroKey pPk) {
        this.pk = pPk;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String pCcuenta_debito) {
        this.ccuenta_debito = pCcuenta_debito;
    }

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String pCcuenta_credito) {
        this.ccuenta_credito = pCcuenta_credito;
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

    public String getNombrebeneficiario() {
        return nombrebeneficiario;
    }

    public void setNombrebeneficiario(String pNombrebeneficiario) {
        this.nombrebeneficiario = pNombrebeneficiario;
    }

    public String getEstatusgiro() {
        return estatusgiro;
    }

    public void setEstatusgiro(String pEstatusgiro) {
        this.estatusgiro = pEstatusgiro;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String pCresultado) {
        this.cresultado = pCresultado;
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

    public String getNumerocontrato() {
        return numerocontrato;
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

    public Integer getCcodigoplaza() {
        return ccodigoplaza;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public String getCcodigobcreserva() {
        return ccodigobcreserva;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String pDetalle) {
        this.detalle = pDetalle;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    /** A copy of this row that shares its key. */
    public Object cloneMe() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public Integer getCpersona_companiacredito() {
        return cpersona_companiacredito;
    }

    public Integer getDia() {
        return dia;
    }

    public java.sql.Date getFproximopago() {
        return fproximopago;
    }

    public void setFproximopago(java.sql.Date pFproximopago) {
        this.fproximopago = pFproximopago;
    }

    public void setFultimopago(java.sql.Date pFultimopago) {
        this.fultimopago = pFultimopago;
    }

    public void setTextoerror(String pTextoerror) {
        this.textoerror = pTextoerror;
    }

    public String getIdentificacionbeneficiario() {
        return identificacionbeneficiario;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public String getCcodigoreferencia() {
        return ccodigoreferencia;
    }

    public String getCusuario_autorizacion() {
        return cusuario_autorizacion;
    }

    public java.sql.Timestamp getFautorizacion() {
        return fautorizacion;
    }
}
