// Stand-in entity of the platform: the rate of a balance category of a product.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTOTASAS")
public class Tproductratetariff implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductratetariffKey pk;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;
    private Integer plazominimo;
    private Integer plazomaximo;
    private BigDecimal montominimo;
    private BigDecimal montomaximo;
    private Integer cfrecuencia;

    public Tproductratetariff() {
    }

    public TproductratetariffKey getPk() {
        return pk;
    }

    public void setPk(TproductratetariffKey pPk) {
        this.pk = pPk;
    }

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public BigDecimal getMargen() {
        return margen;
    }

    public Integer getPlazominimo() {
        return plazominimo;
    }

    public Integer getPlazomaximo() {
        return plazomaximo;
    }

    public BigDecimal getMontominimo() {
        return montominimo;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }
}
