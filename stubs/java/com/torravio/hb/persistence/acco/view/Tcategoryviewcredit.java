// Stand-in entity of the platform: a balance category of the view credit.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIACREDITOVISTA")
public class Tcategoryviewcredit implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoryviewcreditKey pk;
    private BigDecimal porcentajepagocapital;
    private String provisiona;
    private String categoria_mora;
    private String cgrupobalance_mora;

    public Tcategoryviewcredit() {
    }

    public TcategoryviewcreditKey getPk() {
        return pk;
    }

    public void setPk(TcategoryviewcreditKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getPorcentajepagocapital() {
        return porcentajepagocapital;
    }

    public String getProvisiona() {
        return provisiona;
    }

    public String getCategoria_mora() {
        return categoria_mora;
    }

    public String getCgrupobalance_mora() {
        return cgrupobalance_mora;
    }
}
