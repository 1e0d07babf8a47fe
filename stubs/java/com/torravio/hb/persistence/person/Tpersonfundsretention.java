// Stand-in entity of the platform: a retention of funds of a person under a providence and official letter.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONARETENCIONFONDOS")
public class Tpersonfundsretention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonfundsretentionKey pk;
    /** The amount the providence orders to withhold, what is still to withhold and what is withheld. */
    private BigDecimal montooriginal;
    private BigDecimal montopendiente;
    private BigDecimal montoretenido;

    public Tpersonfundsretention() {
    }

    public TpersonfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TpersonfundsretentionKey pPk) {
        this.pk = pPk;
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

    public BigDecimal getMontoretenido() {
        return montoretenido;
    }

    public void setMontoretenido(BigDecimal pMontoretenido) {
        this.montoretenido = pMontoretenido;
    }
}
