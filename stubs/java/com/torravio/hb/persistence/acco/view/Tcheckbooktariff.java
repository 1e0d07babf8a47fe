// Stand-in entity of the platform: a charge item for a checkbook model and type.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARIFARIOCHEQUERAS")
public class Tcheckbooktariff implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcheckbooktariffKey pk;
    private String cmoneda;
    private BigDecimal valor;

    public Tcheckbooktariff() {
    }

    public TcheckbooktariffKey getPk() {
        return pk;
    }

    public void setPk(TcheckbooktariffKey pPk) {
        this.pk = pPk;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal pValor) {
        this.valor = pValor;
    }
}
