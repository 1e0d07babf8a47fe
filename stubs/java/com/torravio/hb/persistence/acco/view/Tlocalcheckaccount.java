// Stand-in entity of the platform: a local check deposited in an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUESLOCALES")
public class Tlocalcheckaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlocalcheckaccountKey pk;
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
    private String cestatuscheque;
    private Date fcheque;
    private String indicadordeposito;
    private String estadoproceso;
    private String tipodocumento;
    private Integer cmotivoestatuscheque;
    private Date fechalote_camara;
    private Long secuencialote_camara;
    private Long numerolote_camara;
    private String codigoinstitucion;

    public Tlocalcheckaccount() {
    }

    /** A check deposited on a day, of an account, at an office of a branch, held until its release date. */
    public Tlocalcheckaccount(TlocalcheckaccountKey pPk, Date pFcarga, Date pFcontabledeposito, Integer pCpersona_compania, String pCcuenta,
            Integer pCoficina, Integer pCsucursal, BigDecimal pValorcheque, Date pFaliberar) {
        this.pk = pPk;
        this.fcarga = pFcarga;
        this.fcontabledeposito = pFcontabledeposito;
        this.cpersona_compania = pCpersona_compania;
        this.ccuenta = pCcuenta;
        this.coficina = pCoficina;
        this.csucursal = pCsucursal;
        this.valorcheque = pValorcheque;
        this.faliberar = pFaliberar;
    }

    public TlocalcheckaccountKey getPk() {
        return pk;
    }

    public void setPk(TlocalcheckaccountKey pPk) {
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

    public String getCestatuscheque() {
        return cestatuscheque;
    }

    public void setCestatuscheque(String pCestatuscheque) {
        this.cestatuscheque = pCestatuscheque;
    }

    public Date getFcheque() {
        return fcheque;
    }

    public void setFcheque(Date pFcheque) {
        this.fcheque = pFcheque;
    }

    public String getIndicadordeposito() {
        return indicadordeposito;
    }

    public void setIndicadordeposito(String pIndicadordeposito) {
        this.indicadordeposito = pIndicadordeposito;
    }

    public String getEstadoproceso() {
        return estadoproceso;
    }

    public void setEstadoproceso(String pEstadoproceso) {
        this.estadoproceso = pEstadoproceso;
    }

    public String getTipodocumento() {
        return tipodocumento;
    }

    public void setTipodocumento(String pTipodocumento) {
        this.tipodocumento = pTipodocumento;
    }

    public void setCmotivoestatuscheque(Integer pCmotivoestatuscheque) {
        this.cmotivoestatuscheque = pCmotivoestatuscheque;
    }

    public Date getFechalote_camara() {
        return fechalote_camara;
    }

    public void setCtipocuentacamara(Integer pCtipocuentacamara) {
        this.ctipocuentacamara = pCtipocuentacamara;
    }

    public void setFechalote_camara(Date pFechalote_camara) {
        this.fechalote_camara = pFechalote_camara;
    }
    public Long getSecuencialote_camara() {
        return secuencialote_camara;
    }

    public void setSecuencialote_camara(Long pSecuencialote_camara) {
        this.secuencialote_camara = pSecuencialote_camara;
    }

    public Integer getCmotivoestatuscheque() {
        return cmotivoestatuscheque;
    }

    public Long getNumerolote_camara() {
        return numerolote_camara;
    }

    public void setNumerolote_camara(Long pNumerolote_camara) {
        this.numerolote_camara = pNumerolote_camara;
    }

    public void setCodigoinstitucion(String pCodigoinstitucion) {
        this.codigoinstitucion = pCodigoinstitucion;
    }

    /** A copy of this row with a copy of its key. */
    public Object cloneMe() {
        try {
            Tlocalcheckaccount copy = (Tlocalcheckaccount) super.clone();
            copy.pk = pk == null ? null : new TlocalcheckaccountKey(pk.getRutatransito(), pk.getCuentagirada(), pk.getNumerocheque(), pk.getParticion(), pk.getFreal());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
