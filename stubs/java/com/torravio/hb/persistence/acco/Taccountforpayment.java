// Stand-in entity of the platform: an account that pays what another account owes.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPARAPAGOS")
public class Taccountforpayment implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountforpaymentKey pk;
    private String ccuenta_debito;
    private String cformapago;
    private String cmoneda;
    private BigDecimal monto;
    private String eventorenovacion;
    private String cconcepto;

    public Taccountforpayment() {
    }

    public TaccountforpaymentKey getPk() {
        return pk;
    }

    public void setPk(TaccountforpaymentKey pPk) {
        this.pk = pPk;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String pCcuenta_debito) {
        this.ccuenta_debito = pCcuenta_debito;
    }

    public void setCformapago(String pCformapago) {
        this.cformapago = pCformapago;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
    }

    public String getEventorenovacion() {
        return eventorenovacion;
    }

    public void setEventorenovacion(String pEventorenovacion) {
        this.eventorenovacion = pEventorenovacion;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }
}
