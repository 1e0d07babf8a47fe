// Stand-in entity of the platform: a balance of one category of an account's view credit.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOSCREDITOVISTA")
public class Tbalanceviewcredit implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbalanceviewcreditKey pk;
    private String cmoneda;
    private Date fcontabledesde;
    private Date fproximopago;
    private BigDecimal valorproximopago;
    private BigDecimal valorpagosvencidos;
    private BigDecimal provisiondiariamora;
    private BigDecimal saldoacumuladomora;
    private BigDecimal saldoalcorte;

    public Tbalanceviewcredit() {
    }

    public Tbalanceviewcredit(TbalanceviewcreditKey pPk, String pCmoneda) {
        this.pk = pPk;
        this.cmoneda = pCmoneda;
    }

    public TbalanceviewcreditKey getPk() {
        return pk;
    }

    public void setPk(TbalanceviewcreditKey pPk) {
        this.pk = pPk;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public Date getFcontabledesde() {
        return fcontabledesde;
    }

    public void setFcontabledesde(Date pFcontabledesde) {
        this.fcontabledesde = pFcontabledesde;
    }

    public Date getFproximopago() {
        return fproximopago;
    }

    public void setFproximopago(Date pFproximopago) {
        this.fproximopago = pFproximopago;
    }

    public BigDecimal getValorproximopago() {
        return valorproximopago;
    }

    public void setValorproximopago(BigDecimal pValorproximopago) {
        this.valorproximopago = pValorproximopago;
    }

    public BigDecimal getValorpagosvencidos() {
        return valorpagosvencidos;
    }

    public void setValorpagosvencidos(BigDecimal pValorpagosvencidos) {
        this.valorpagosvencidos = pValorpagosvencidos;
    }

    public BigDecimal getProvisiondiariamora() {
        return provisiondiariamora;
    }

    public void setProvisiondiariamora(BigDecimal pProvisiondiariamora) {
        this.provisiondiariamora = pProvisiondiariamora;
    }

    public BigDecimal getSaldoacumuladomora() {
        return saldoacumuladomora;
    }

    public void setSaldoacumuladomora(BigDecimal pSaldoacumuladomora) {
        this.saldoacumuladomora = pSaldoacumuladomora;
    }

    public void setSaldoalcorte(BigDecimal pSaldoalcorte) {
        this.saldoalcorte = pSaldoalcorte;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Tbalanceviewcredit copy = (Tbalanceviewcredit) super.clone();
            copy.pk = pk == null ? null : new TbalanceviewcreditKey(pk.getCcuenta(),
                    pk.getFcontablehasta(),
                    pk.getParticion(),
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
