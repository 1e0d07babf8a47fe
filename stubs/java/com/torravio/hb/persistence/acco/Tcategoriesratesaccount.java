// Stand-in entity of the platform: the rate of an account's category, a version per change of product.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTATASASCATEGORIAS")
public class Tcategoriesratesaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoriesratesaccountKey pk;
    private Timestamp fdesde;
    private BigDecimal tasabase;
    private String relacionmatematica;
    private BigDecimal margen;
    private BigDecimal tasa;

    public Tcategoriesratesaccount() {
    }

    public Tcategoriesratesaccount(TcategoriesratesaccountKey pPk, Timestamp pFdesde, BigDecimal pTasabase, String pRelacionmatematica,
            BigDecimal pMargen, BigDecimal pTasa) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.tasabase = pTasabase;
        this.relacionmatematica = pRelacionmatematica;
        this.margen = pMargen;
        this.tasa = pTasa;
    }

    /** A copy of the row under a copy of its key. */
    public Object cloneMe() {
        Tcategoriesratesaccount copy = new Tcategoriesratesaccount((TcategoriesratesaccountKey) org.apache.commons.lang.SerializationUtils.clone(pk),
                fdesde, tasabase, relacionmatematica, margen, tasa);
        return copy;
    }

    public TcategoriesratesaccountKey getPk() {
        return pk;
    }
}
