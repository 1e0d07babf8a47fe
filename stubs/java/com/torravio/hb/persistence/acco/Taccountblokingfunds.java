// Stand-in entity of the platform: a block of funds on an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTABLOQUEOFONDOS")
public class Taccountblokingfunds implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountblokingfundsKey pk;
    private Timestamp fdesde;
    private BigDecimal valorbloqueo;
    private BigDecimal montopendiente;
    private BigDecimal montoliberado;
    private String estatusbloqueo;
    private String cconcepto;
    private String numeromensaje;
    private String cusuario;
    private Date fcontable;
    private Integer csucursal;
    private Integer coficina;
    private String referencia;
    private String ccuenta_origen;
    private Integer versioncontrol;

    public Taccountblokingfunds() {
    }

    public Taccountblokingfunds(TaccountblokingfundsKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TaccountblokingfundsKey getPk() {
        return pk;
    }

    public void setPk(TaccountblokingfundsKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public BigDecimal getValorbloqueo() {
        return valorbloqueo;
    }

    public void setValorbloqueo(BigDecimal pValorbloqueo) {
        this.valorbloqueo = pValorbloqueo;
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

    public String getEstatusbloqueo() {
        return estatusbloqueo;
    }

    public void setEstatusbloqueo(String pEstatusbloqueo) {
        this.estatusbloqueo = pEstatusbloqueo;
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

    public void setReferencia(String pReferencia) {
        this.referencia = pReferencia;
    }

    public void setCcuenta_origen(String pCcuenta_origen) {
        this.ccuenta_origen = pCcuenta_origen;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }
}
