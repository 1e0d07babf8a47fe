// Stand-in entity of the platform: the opening minimum of a demand-deposit product at one office and branch.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMONEDACAPTACIONESVISTAOFICINA")
public class Tviewdepositscurrencyoffice implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewdepositscurrencyofficeKey pk;
    private BigDecimal minimoapertura;

    public Tviewdepositscurrencyoffice() {
    }

    public TviewdepositscurrencyofficeKey getPk() {
        return pk;
    }

    public void setPk(TviewdepositscurrencyofficeKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getMinimoapertura() {
        return minimoapertura;
    }
}
