// Stand-in entity of the platform: the rate of a balance category in a general rate tariff.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARIFARIOTASASGENERAL")
public class Tgeneralrate implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TgeneralrateKey pk;
    private String ctasareferencial;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tgeneralrate() {
    }

    public TgeneralrateKey getPk() {
        return pk;
    }

    public void setPk(TgeneralrateKey pPk) {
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
}
