// Stand-in entity of the platform: the savings notebook of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTALIBRETAS")
public class Tnotebookaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TnotebookaccountKey pk;
    private String numerolibreta;
    private Integer numerolinea;
    private BigDecimal saldolibreta;

    public Tnotebookaccount() {
    }

    public TnotebookaccountKey getPk() {
        return pk;
    }

    public void setPk(TnotebookaccountKey pPk) {
        this.pk = pPk;
    }

    public String getNumerolibreta() {
        return numerolibreta;
    }

    public BigDecimal getSaldolibreta() {
        return saldolibreta;
    }
}
