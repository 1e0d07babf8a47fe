// Stand-in entity of the platform: the control of a savings account's period (its balance, the capitalized and bonus interest accumulated, the days of term met).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTACONTROLPERIODO")
public class Tviewaccountperiodcontrol implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountperiodcontrolKey pk;
    private BigDecimal saldocontable;
    private BigDecimal acumuladocapitalizacion;
    private BigDecimal acumuladobonificacion;
    private Integer plazocumplido;
    private BigDecimal pagominimo;
    private Integer numeroretiros;
    private BigDecimal acumuladodividendo;

    public Tviewaccountperiodcontrol() {
    }

    public Tviewaccountperiodcontrol(TviewaccountperiodcontrolKey pPk) {
        this.pk = pPk;
    }

    /** A copy of the row under a copy of its key. */
    public Object cloneMe() throws CloneNotSupportedException {
        Tviewaccountperiodcontrol copy = (Tviewaccountperiodcontrol) super.clone();
        copy.pk = pk.copy();
        return copy;
    }

    public TviewaccountperiodcontrolKey getPk() {
        return pk;
    }

    public BigDecimal getSaldocontable() {
        return saldocontable;
    }

    public void setSaldocontable(BigDecimal pSaldocontable) {
        this.saldocontable = pSaldocontable;
    }

    public BigDecimal getAcumuladocapitalizacion() {
        return acumuladocapitalizacion;
    }

    public void setAcumuladocapitalizacion(BigDecimal pAcumuladocapitalizacion) {
        this.acumuladocapitalizacion = pAcumuladocapitalizacion;
    }

    public void setAcumuladobonificacion(BigDecimal pAcumuladobonificacion) {
        this.acumuladobonificacion = pAcumuladobonificacion;
    }

    public Integer getPlazocumplido() {
        return plazocumplido;
    }

    public void setPlazocumplido(Integer pPlazocumplido) {
        this.plazocumplido = pPlazocumplido;
    }

    public void setPagominimo(BigDecimal pPagominimo) {
        this.pagominimo = pPagominimo;
    }

    public Integer getNumeroretiros() {
        return numeroretiros;
    }

    public void setNumeroretiros(Integer pNumeroretiros) {
        this.numeroretiros = pNumeroretiros;
    }

    public BigDecimal getAcumuladodividendo() {
        return acumuladodividendo;
    }

    public void setAcumuladodividendo(BigDecimal pAcumuladodividendo) {
        this.acumuladodividendo = pAcumuladodividendo;
    }
}
