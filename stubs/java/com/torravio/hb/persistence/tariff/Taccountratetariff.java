// Stand-in entity of the platform: the rate of a balance category agreed for an account.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTATARIFARIOTASAS")
public class Taccountratetariff implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountratetariffKey pk;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;
    private Integer plazominimo;
    private Integer plazomaximo;
    private BigDecimal montominimo;
    private BigDecimal montomaximo;

    public Taccountratetariff() {
    }

    public TaccountratetariffKey getPk() {
        return pk;
    }

    public void setPk(TaccountratetariffKey pPk) {
        this.pk = pPk;
    }

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public void setCtasareferencial(String pCtasareferencial) {
        this.ctasareferencial = pCtasareferencial;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public void setRelacionmatematica(String pRelacionmatematica) {
        this.relacionmatematica = pRelacionmatematica;
    }

    public BigDecimal getMargen() {
        return margen;
    }

    public void setMargen(BigDecimal pMargen) {
        this.margen = pMargen;
    }

    public Integer getPlazominimo() {
        return plazominimo;
    }

    public void setPlazominimo(Integer pPlazominimo) {
        this.plazominimo = pPlazominimo;
    }

    public Integer getPlazomaximo() {
        return plazomaximo;
    }

    public void setPlazomaximo(Integer pPlazomaximo) {
        this.plazomaximo = pPlazomaximo;
    }

    public BigDecimal getMontominimo() {
        return montominimo;
    }

    public void setMontominimo(BigDecimal pMontominimo) {
        this.montominimo = pMontominimo;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public void setMontomaximo(BigDecimal pMontomaximo) {
        this.montomaximo = pMontomaximo;
    }
}
