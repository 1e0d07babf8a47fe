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
}
