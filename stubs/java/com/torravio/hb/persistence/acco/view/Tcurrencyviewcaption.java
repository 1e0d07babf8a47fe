// Stand-in entity of the platform: the limits of a demand-deposit product in one currency and banking type.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMONEDACAPTACIONESVISTA")
public class Tcurrencyviewcaption implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcurrencyviewcaptionKey pk;
    private BigDecimal saldominimo;
    private BigDecimal saldomaximo;
    private BigDecimal minimoapertura;

    public Tcurrencyviewcaption() {
    }

    public TcurrencyviewcaptionKey getPk() {
        return pk;
    }

    public void setPk(TcurrencyviewcaptionKey pPk) {
        this.pk = pPk;
    }

    public void setSaldominimo(BigDecimal pSaldominimo) {
        this.saldominimo = pSaldominimo;
    }

    public BigDecimal getMinimoapertura() {
        return minimoapertura;
    }
}
