// Stand-in entity of the platform: a check received in a clearing batch.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTECHEQUESRECIBIDOS")
public class Tlotechecksreceived implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlotechecksreceivedKey pk;
    private Timestamp fdesde;
    private String ccuenta;
    private BigDecimal valorcheque;
    private String tipodocumento;
    private String estadoproceso;
    private String cestatuscheque;
    private String cmotivoestatuscheque;
    private Integer ctipocuentacamara;
    private Date fechalote_camara;
    private Integer numerolote_camara;
    private String indicadordeposito;
    private Integer csucursal;
    private Integer coficina;
    private String numeromensaje;
    private String codigoinstitucion;
    private Integer versioncontrol;

    public Tlotechecksreceived() {
    }

    public TlotechecksreceivedKey getPk() {
        return pk;
    }

    public void setPk(TlotechecksreceivedKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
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

    public String getTipodocumento() {
        return tipodocumento;
    }

    public void setTipodocumento(String pTipodocumento) {
        this.tipodocumento = pTipodocumento;
    }

    public String getEstadoproceso() {
        return estadoproceso;
    }

    public void setEstadoproceso(String pEstadoproceso) {
        this.estadoproceso = pEstadoproceso;
    }

    public String getCestatuscheque() {
        return cestatuscheque;
    }

    public void setCestatuscheque(String pCestatuscheque) {
        this.cestatuscheque = pCestatuscheque;
    }

    public String getCmotivoestatuscheque() {
        return cmotivoestatuscheque;
    }

    public void setCmotivoestatuscheque(String pCmotivoestatuscheque) {
        this.cmotivoestatuscheque = pCmotivoestatuscheque;
    }

    public void setCtipocuentacamara(Integer pCtipocuentacamara) {
        this.ctipocuentacamara = pCtipocuentacamara;
    }

    public Date getFechalote_camara() {
        return fechalote_camara;
    }

    public void setFechalote_camara(Date pFechalote_camara) {
        this.fechalote_camara = pFechalote_camara;
    }

    public Integer getNumerolote_camara() {
        return numerolote_camara;
    }

    public void setNumerolote_camara(Integer pNumerolote_camara) {
        this.numerolote_camara = pNumerolote_camara;
    }

    public String getIndicadordeposito() {
        return indicadordeposito;
    }

    public void setIndicadordeposito(String pIndicadordeposito) {
        this.indicadordeposito = pIndicadordeposito;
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

    public void setCodigoinstitucion(String pCodigoinstitucion) {
        this.codigoinstitucion = pCodigoinstitucion;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public Object cloneMe() {
        try {
            Tlotechecksreceived copy = (Tlotechecksreceived) super.clone();
            copy.pk = pk == null ? null : new TlotechecksreceivedKey(pk.getFechalote(), pk.getNumerolote(), pk.getRutatransito(), pk.getCuentagirada(), pk.getFhasta(), pk.getNumerocheque());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
