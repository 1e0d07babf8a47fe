// Stand-in entity of the platform: the percent of a concept.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCEPTOSPORCENTAJE")
public class Tconceptporcent implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconceptporcentKey pk;
    private Timestamp fdesde;
    private BigDecimal porcentaje;

    public Tconceptporcent() {
    }

    public TconceptporcentKey getPk() {
        return pk;
    }

    public void setPk(TconceptporcentKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }
}
