// Stand-in entity of the platform: an amount credited to an account to be confirmed at its value date.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAMONTOSPORCONFIRMAR")
public class Taccountbyconfirm implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountbyconfirmKey pk;
    private Date fcontable;
    private Date fvalor;
    private BigDecimal monto;
    private String numeromensaje;

    public Taccountbyconfirm() {
    }

    public Taccountbyconfirm(TaccountbyconfirmKey pPk) {
        this.pk = pPk;
    }

    public TaccountbyconfirmKey getPk() {
        return pk;
    }

    public void setPk(TaccountbyconfirmKey pPk) {
        this.pk = pPk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public Date getFvalor() {
        return fvalor;
    }

    public void setFvalor(Date pFvalor) {
        this.fvalor = pFvalor;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }
}
