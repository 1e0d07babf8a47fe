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
    private Integer cmotivoestatuscheque;
    private Integer ctipocuentacamara;
    private Date fechalote_camara;
    private Long numerolote_camara;
    private String indicadordeposito;
    private Integer csucursal;
    private Integer coficina;
    private String numeromensaje;
    private String codigoinstitucion;
    private Date fcontable;
    private Integer cpersona_compania;
    private String diferido;
    private String sujetoaencaje;
    private Integer versioncontrol;
    private Long secuencialote_camara;

    public Tlotechecksreceived() {
    }

    public Tlotechecksreceived(TlotechecksreceivedKey pPk, Timestamp pFdesde, Date pFcontable, Integer pCpersona_compania, String pCcuenta,
            Integer pCoficina, Integer pCsucursal, BigDecimal pValorcheque) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.fcontable = pFcontable;
        this.cpersona_compania = pCpersona_compania;
        this.ccuenta = pCcuenta;
        this.coficina = pCoficina;
        this.csucursal = pCsucursal;
        this.valorcheque = pValorcheque;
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

    public Integer getCmotivoestatuscheque() {
        return cmotivoestatuscheque;
    }

    public void setCmotivoestatuscheque(Integer pCmotivoestatuscheque) {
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

    public Long getNumerolote_camara() {
        return numerolote_camara;
    }

    public void setNumerolote_camara(Long pNumerolote_camara) {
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
    public Object cloneMe() {
        try {
            Tlotechecksreceived copy = (Tlotechecksreceived) super.clone();
            copy.pk = pk == null ? null : new TlotechecksreceivedKey(pk.getFechalote(), pk.getNumerolote(), pk.getRutatransito(), pk.getCuentagirada(), pk.getFhasta(), pk.getNumerocheque());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public void setDiferido(String pDiferido) {
        this.diferido = pDiferido;
    }

    public void setSujetoaencaje(String pSujetoaencaje) {
        this.sujetoaencaje = pSujetoaencaje;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public void setSecuencialote_camara(Long pSecuencialote_camara) {
        this.secuencialote_camara = pSecuencialote_camara;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public String getDiferido() {
        return diferido;
    }
}
