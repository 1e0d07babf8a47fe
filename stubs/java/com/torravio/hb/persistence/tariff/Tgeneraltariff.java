// Stand-in entity of the platform: the general tariff of an item of a subsystem's transaction.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARIFARIOGENERAL")
public class Tgeneraltariff implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TgeneraltariffKey pk;
    private BigDecimal porcentaje;
    private BigDecimal cobrominimo;
    private String cmoneda;

    public Tgeneraltariff() {
    }

    public TgeneraltariffKey getPk() {
        return pk;
    }

    public void setPk(TgeneraltariffKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }

    public BigDecimal getCobrominimo() {
        return cobrominimo;
    }

    public void setCobrominimo(BigDecimal pCobrominimo) {
        this.cobrominimo = pCobrominimo;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }
}
