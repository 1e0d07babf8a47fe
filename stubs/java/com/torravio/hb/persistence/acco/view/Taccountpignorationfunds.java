// Stand-in entity of the platform: funds of an account pledged, with what is still pending and what was released.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPIGNORACIONFONDOS")
public class Taccountpignorationfunds implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountpignorationfundsKey pk;
    private BigDecimal montopendiente;
    private BigDecimal montoliberado;
    private String estatuspignoracion;
    private String numeromensaje;
    private String cusuario;
    private Integer csucursal;
    private Integer coficina;

    public Taccountpignorationfunds() {
    }

    public TaccountpignorationfundsKey getPk() {
        return pk;
    }

    public void setPk(TaccountpignorationfundsKey pPk) {
        this.pk = pPk;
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

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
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
