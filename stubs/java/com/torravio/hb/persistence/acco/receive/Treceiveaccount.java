// Stand-in entity of the platform: an amount an account owes, collected when it has funds.
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPORCOBRAR")
public class Treceiveaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreceiveaccountKey pk;
    /** The key's fhasta, for queries that name it without the key; written only through the key. */
    @Column(name = "FHASTA", insertable = false, updatable = false)
    private Timestamp fhasta;
    private Timestamp fdesde;
    private Date fcontable;
    private Integer prioridad;
    private String sobregira;
    private String cobroparcial;
    private BigDecimal minimoacobrar;
    private Date fvencimiento;
    private String numerodocumento;
    private String cconcepto;
    private String detalle;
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
    private String cmoneda;
    private BigDecimal montooriginal;
    private BigDecimal montopendiente;
    private BigDecimal montoultimocobro;
    private String pagodeterceros;
    private String numeromensaje;
    private String numeromensaje_original;
    private String numeromensaje_reverse;
    private String reverso;
    private Date fultimocobro;

    public Treceiveaccount() {
    }

    public Treceiveaccount(TreceiveaccountKey pPk, Timestamp pFdesde, Date pFcontable) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.fcontable = pFcontable;
    }

    public TreceiveaccountKey getPk() {
        return pk;
    }

    public void setPk(TreceiveaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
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

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date pFvencimiento) {
        this.fvencimiento = pFvencimiento;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String pDetalle) {
        this.detalle = pDetalle;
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public BigDecimal getMontooriginal() {
        return montooriginal;
    }

    public void setMontooriginal(BigDecimal pMontooriginal) {
        this.montooriginal = pMontooriginal;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal pMontopendiente) {
        this.montopendiente = pMontopendiente;
    }

    public void setMontoultimocobro(BigDecimal pMontoultimocobro) {
        this.montoultimocobro = pMontoultimocobro;
    }

    public String getPagodeterceros() {
        return pagodeterceros;
    }

    public void setPagodeterceros(String pPagodeterceros) {
        this.pagodeterceros = pPagodeterceros;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public String getNumeromensaje_original() {
        return numeromensaje_original;
    }

    public void setNumeromensaje_original(String pNumeromensaje_original) {
        this.numeromensaje_original = pNumeromensaje_original;
    }

    public void setFultimocobro(Date pFultimocobro) {
        this.fultimocobro = pFultimocobro;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Treceiveaccount copy = (Treceiveaccount) super.clone();
            copy.pk = pk == null ? null : new TreceiveaccountKey(pk.getCcuenta(),
                    pk.getFhasta(),
                    pk.getCpersona_compania(),
                    pk.getFcreacion(),
                    pk.getFparticion());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setNumeromensaje_reverse(String pNumeromensaje_reverse) {
        this.numeromensaje_reverse = pNumeromensaje_reverse;
    }

    public void setReverso(String pReverso) {
        this.reverso = pReverso;
    }
}
