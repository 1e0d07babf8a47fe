// Stand-in entity of the platform: the default-interest category of a subsystem's balance category.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMACATEGORIAGRUPOMORA")
public class Tsubsystemcategorygroupdefault implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubsystemcategorygroupdefaultKey pk;
    private String tienetarifario;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tsubsystemcategorygroupdefault() {
    }

    /** The key's category. */
    public String getCategoria() {
        return pk == null ? null : pk.getCategoria();
    }

    /** The key's balance group. */
    public String getCgrupobalance() {
        return pk == null ? null : pk.getCgrupobalance();
    }

    public TsubsystemcategorygroupdefaultKey getPk() {
        return pk;
    }

    public void setPk(TsubsystemcategorygroupdefaultKey pPk) {
        this.pk = pPk;
    }

    public String getTienetarifario() {
        return tienetarifario;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public BigDecimal getMargen() {
        return margen;
    }
}
