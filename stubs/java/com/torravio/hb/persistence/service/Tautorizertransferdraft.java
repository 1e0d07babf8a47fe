// Stand-in entity of the platform: an authorized draft or transfer.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Date;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGIROSTRANSFERENCIASAUTORIZADO")
public class Tautorizertransferdraft implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TautorizertransferdraftKey pk;
    private Timestamp fdesde;
    private String estatusgirotransferencia;
    private BigDecimal monto;
    private String ccuenta_debito;
    private String ccuenta_credito;
    private String cuentabanconebeficiario;
    private String cusuario;
    private String numeromensaje;
    private String numerodocumento;
    private String codigoejecucion;
    private String ccodigoreferencia;
    private Date fvalor;
    private String cmoneda;
    private Integer cpersona_ordenante;
    private String codigobancoordenante;
    private String cargosbancarios;
    private String codigobancointermediario;
    private String nombrebeneficiario;
    private String direccion;
    private String detalle;
    private String tipotransferencia;
    private String cuentabancoordenantebce;
    private BigDecimal impuestos;
    private String cestatusordenpago;
    private String numerounicoorden;
    private Date fcompensacion;
    private Date fingreso;
    private String ctipocuentaordenpago;
    private String ctipocuentaordenpago_ordenante;
    private String codigoordenpago;
    private Integer numerotransferencias;
    private Long numerocorteproceso;
    private Long numeroreferencia;
    private String cuentabancoordenante;
    private Integer cpersona_compania;
    private String identificacionordenante;
    private String identificacionbeneficiario;
    private Integer cpersona_companiadebito;
    private String numeroformulario;
    private BigDecimal comisiones;
    private String ccodigoorigenordenpago;
    private String cconcepto;
    private String nombreordenante;

    public Tautorizertransferdraft() {
    }

    public Tautorizertransferdraft(TautorizertransferdraftKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TautorizertransferdraftKey getPk() {
        return pk;
    }

    public void setPk(TautorizertransferdraftKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getEstatusgirotransferencia() {
        return estatusgirotransferencia;
    }

    public void setEstatusgirotransferencia(String pEstatusgirotransferencia) {
        this.estatusgirotransferencia = pEstatusgirotransferencia;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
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

    public String getCuentabanconebeficiario() {
        return cuentabanconebeficiario;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getCodigoejecucion() {
        return codigoejecucion;
    }

    public String getCcodigoreferencia() {
        return ccodigoreferencia;
    }

    public Date getFvalor() {
        return fvalor;
    }

    public void setFvalor(Date pFvalor) {
        this.fvalor = pFvalor;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public Integer getCpersona_ordenante() {
        return cpersona_ordenante;
    }

    public String getCodigobancoordenante() {
        return codigobancoordenante;
    }

    public String getCargosbancarios() {
        return cargosbancarios;
    }

    public String getCodigobancointermediario() {
        return codigobancointermediario;
    }

    public String getNombrebeneficiario() {
        return nombrebeneficiario;
    }

    public void setNombrebeneficiario(String pNombrebeneficiario) {
        this.nombrebeneficiario = pNombrebeneficiario;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String pDireccion) {
        this.direccion = pDireccion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String pDetalle) {
        this.detalle = pDetalle;
    }

    public String getTipotransferencia() {
        return tipotransferencia;
    }

    public void setTipotransferencia(String pTipotransferencia) {
        this.tipotransferencia = pTipotransferencia;
    }
    public String getCuentabancoordenantebce() {
        return cuentabancoordenantebce;
    }

    public void setCuentabancoordenantebce(String pCuentabancoordenantebce) {
        this.cuentabancoordenantebce = pCuentabancoordenantebce;
    }

    public void setImpuestos(BigDecimal pImpuestos) {
        this.impuestos = pImpuestos;
    }

    public String getCestatusordenpago() {
        return cestatusordenpago;
    }

    public void setCestatusordenpago(String pCestatusordenpago) {
        this.cestatusordenpago = pCestatusordenpago;
    }

    public void setNumerounicoorden(String pNumerounicoorden) {
        this.numerounicoorden = pNumerounicoorden;
    }

    public void setFcompensacion(Date pFcompensacion) {
        this.fcompensacion = pFcompensacion;
    }

    public void setCtipocuentaordenpago(String pCtipocuentaordenpago) {
        this.ctipocuentaordenpago = pCtipocuentaordenpago;
    }

    public String getCtipocuentaordenpago_ordenante() {
        return ctipocuentaordenpago_ordenante;
    }

    public void setCtipocuentaordenpago_ordenante(String pCtipocuentaordenpago_ordenante) {
        this.ctipocuentaordenpago_ordenante = pCtipocuentaordenpago_ordenante;
    }

    public void setCodigoordenpago(String pCodigoordenpago) {
        this.codigoordenpago = pCodigoordenpago;
    }

    public void setNumerotransferencias(Integer pNumerotransferencias) {
        this.numerotransferencias = pNumerotransferencias;
    }

    public void setNumerocorteproceso(Long pNumerocorteproceso) {
        this.numerocorteproceso = pNumerocorteproceso;
    }

    public void setNumeroreferencia(Long pNumeroreferencia) {
        this.numeroreferencia = pNumeroreferencia;
    }

    public String getCuentabancoordenante() {
        return cuentabancoordenante;
    }

    public void setCuentabancoordenante(String pCuentabancoordenante) {
        this.cuentabancoordenante = pCuentabancoordenante;
    }
    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }
    public String getIdentificacionordenante() {
        return identificacionordenante;
    }

    public void setIdentificacionordenante(String pIdentificacionordenante) {
        this.identificacionordenante = pIdentificacionordenante;
    }

    public String getIdentificacionbeneficiario() {
        return identificacionbeneficiario;
    }

    public void setIdentificacionbeneficiario(String pIdentificacionbeneficiario) {
        this.identificacionbeneficiario = pIdentificacionbeneficiario;
    }
    public Integer getCpersona_companiadebito() {
        return cpersona_companiadebito;
    }

    public void setCpersona_companiadebito(Integer pCpersona_companiadebito) {
        this.cpersona_companiadebito = pCpersona_companiadebito;
    }

    public void setFingreso(Date pFingreso) {
        this.fingreso = pFingreso;
    }

    public void setNumeroformulario(String pNumeroformulario) {
        this.numeroformulario = pNumeroformulario;
    }

    public void setComisiones(BigDecimal pComisiones) {
        this.comisiones = pComisiones;
    }

    public void setCcodigoorigenordenpago(String pCcodigoorigenordenpago) {
        this.ccodigoorigenordenpago = pCcodigoorigenordenpago;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public void setNombreordenante(String pNombreordenante) {
        this.nombreordenante = pNombreordenante;
    }
}
