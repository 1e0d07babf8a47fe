// Stand-in entity of the platform: a reference rate of a company in a currency.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTASASREFERENCIALES")
public class Treferentialrates implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreferentialratesKey pk;
    private BigDecimal tasa;

    public Treferentialrates() {
    }

    public TreferentialratesKey getPk() {
        return pk;
    }

    public void setPk(TreferentialratesKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getTasa() {
        return tasa;
    }
}
