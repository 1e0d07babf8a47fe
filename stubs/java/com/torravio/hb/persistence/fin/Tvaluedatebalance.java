// Stand-in entity of the platform: a balance of an account by value date.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOSFECHAVALOR")
public class Tvaluedatebalance implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvaluedatebalanceKey pk;
    private Date fvalordesde;
    private BigDecimal saldomonedacuenta;
    private BigDecimal provisiondia;
    private BigDecimal provisionayer;
    private BigDecimal tasaaplicada;
    private BigDecimal tasadia;
    private BigDecimal montoparaprovision;
    private String principal;

    public Tvaluedatebalance() {
    }

    public TvaluedatebalanceKey getPk() {
        return pk;
    }

    public void setPk(TvaluedatebalanceKey pPk) {
        this.pk = pPk;
    }

    public Date getFvalordesde() {
        return fvalordesde;
    }

    public BigDecimal getSaldomonedacuenta() {
        return saldomonedacuenta;
    }

    public void setSaldomonedacuenta(BigDecimal pSaldomonedacuenta) {
        this.saldomonedacuenta = pSaldomonedacuenta;
    }

    public BigDecimal getProvisiondia() {
        return provisiondia;
    }

    public void setProvisiondia(BigDecimal pProvisiondia) {
        this.provisiondia = pProvisiondia;
    }

    public void setProvisionayer(BigDecimal pProvisionayer) {
        this.provisionayer = pProvisionayer;
    }

    public void setTasaaplicada(BigDecimal pTasaaplicada) {
        this.tasaaplicada = pTasaaplicada;
    }

    public BigDecimal getTasadia() {
        return tasadia;
    }

    public void setTasadia(BigDecimal pTasadia) {
        this.tasadia = pTasadia;
    }

    public void setMontoparaprovision(BigDecimal pMontoparaprovision) {
        this.montoparaprovision = pMontoparaprovision;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String pPrincipal) {
        this.principal = pPrincipal;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Tvaluedatebalance copy = (Tvaluedatebalance) super.clone();
            copy.pk = pk == null ? null : new TvaluedatebalanceKey(pk.getCcuenta(),
                    pk.getFvalorhasta(),
                    pk.getCategoria(),
                    pk.getCgrupobalance(),
                    pk.getSubcuenta(),
                    pk.getCpersona_compania());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
