// Stand-in entity of the platform: a retention of funds of an account ordered by an authority.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTARETENCIONFONDOS")
public class Taccountfundsretention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountfundsretentionKey pk;
    private Timestamp fdesde;
    private String estatusretencion;
    /** The same status under its former name, which the module's older HQL reads. */
    @Column(name = "ESTATUSRETENCION", insertable = false, updatable = false)
    private String estatusbloqueo;
    private BigDecimal valorretencion;
    private BigDecimal montopendiente;
    private BigDecimal montoliberado;
    private String cconcepto;
    private String numeromensaje;
    private String cusuario;
    private Date fcontable;
    private Integer csucursal;
    private Integer coficina;

    public Taccountfundsretention() {
    }

    public Taccountfundsretention(TaccountfundsretentionKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TaccountfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TaccountfundsretentionKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getEstatusretencion() {
        return estatusretencion;
    }

    public void setEstatusretencion(String pEstatusretencion) {
        this.estatusretencion = pEstatusretencion;
    }

    public BigDecimal getValorretencion() {
        return valorretencion;
    }

    public void setValorretencion(BigDecimal pValorretencion) {
        this.valorretencion = pValorretencion;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal pMontopendiente) {
        this.montopendiente = pMontopendiente;
    }

    public BigDecimal getMontoliberado() {
        return montoliberado;
    }

    public void setMontoliberado(BigDecimal pMontoliberado) {
        this.montoliberado = pMontoliberado;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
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
}
