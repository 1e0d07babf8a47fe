// Stand-in entity of the platform: the average balances of an account in a cut period.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASALDOSPROMEDIOCORTE")
public class Tcutaveragebalanceaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcutaveragebalanceaccountKey pk;
    private Date fcalculodesde;
    /** The end of the period, which queries read beside the key; the key writes it. */
    @Column(name = "FCALCULOHASTA", insertable = false, updatable = false)
    private Date fcalculohasta;
    private Date fcontablecalculo;
    private BigDecimal saldo;
    private BigDecimal promedio;
    private BigDecimal saldoefectivo;
    private BigDecimal promedioefectivo;
    private BigDecimal saldochequeslocales;
    private BigDecimal promediochequeslocales;
    private BigDecimal saldochequesremesas;
    private BigDecimal promediochequesremesas;

    public Tcutaveragebalanceaccount() {
    }

    public Tcutaveragebalanceaccount(TcutaveragebalanceaccountKey pPk, Date pFcalculodesde) {
        this.pk = pPk;
        this.fcalculodesde = pFcalculodesde;
    }

    public Date getFcalculohasta() {
        return fcalculohasta;
    }

    public TcutaveragebalanceaccountKey getPk() {
        return pk;
    }

    public void setPk(TcutaveragebalanceaccountKey pPk) {
        this.pk = pPk;
    }

    public Date getFcalculodesde() {
        return fcalculodesde;
    }

    public void setFcontablecalculo(Date pFcontablecalculo) {
        this.fcontablecalculo = pFcontablecalculo;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setSaldo(BigDecimal pSaldo) {
        this.saldo = pSaldo;
    }

    public BigDecimal getPromedio() {
        return promedio;
    }

    public void setPromedio(BigDecimal pPromedio) {
        this.promedio = pPromedio;
    }

    public BigDecimal getSaldoefectivo() {
        return saldoefectivo;
    }

    public void setSaldoefectivo(BigDecimal pSaldoefectivo) {
        this.saldoefectivo = pSaldoefectivo;
    }

    public BigDecimal getPromedioefectivo() {
        return promedioefectivo;
    }

    public void setPromedioefectivo(BigDecimal pPromedioefectivo) {
        this.promedioefectivo = pPromedioefectivo;
    }

    public BigDecimal getSaldochequeslocales() {
        return saldochequeslocales;
    }

    public void setSaldochequeslocales(BigDecimal pSaldochequeslocales) {
        this.saldochequeslocales = pSaldochequeslocales;
    }

    public BigDecimal getPromediochequeslocales() {
        return promediochequeslocales;
    }

    public void setPromediochequeslocales(BigDecimal pPromediochequeslocales) {
        this.promediochequeslocales = pPromediochequeslocales;
    }

    public BigDecimal getSaldochequesremesas() {
        return saldochequesremesas;
    }

    public void setSaldochequesremesas(BigDecimal pSaldochequesremesas) {
        this.saldochequesremesas = pSaldochequesremesas;
    }

    public BigDecimal getPromediochequesremesas() {
        return promediochequesremesas;
    }

    public void setPromediochequesremesas(BigDecimal pPromediochequesremesas) {
        this.promediochequesremesas = pPromediochequesremesas;
    }
}
