// Stand-in entity of the platform: the month's average balances of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASALDOSPROMEDIO")
public class Taveragebalanceaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaveragebalanceaccountKey pk;
    private Date fcontablecalculo;
    private BigDecimal saldototal;
    private BigDecimal promediomensual;
    private BigDecimal saldoefectivo;
    private BigDecimal promedioefectivomensual;
    private BigDecimal saldochequeslocales;
    private BigDecimal promediochequeslocalesmensual;
    private BigDecimal saldochequesremesas;
    private BigDecimal promediochequesremesasmensual;
    private BigDecimal saldousofondos;
    private BigDecimal promediousofondos;

    public Taveragebalanceaccount() {
    }

    public Taveragebalanceaccount(TaveragebalanceaccountKey pPk) {
        this.pk = pPk;
    }

    public TaveragebalanceaccountKey getPk() {
        return pk;
    }

    public void setPk(TaveragebalanceaccountKey pPk) {
        this.pk = pPk;
    }

    public void setFcontablecalculo(Date pFcontablecalculo) {
        this.fcontablecalculo = pFcontablecalculo;
    }

    public BigDecimal getSaldototal() {
        return saldototal;
    }

    public void setSaldototal(BigDecimal pSaldototal) {
        this.saldototal = pSaldototal;
    }

    public BigDecimal getPromediomensual() {
        return promediomensual;
    }

    public void setPromediomensual(BigDecimal pPromediomensual) {
        this.promediomensual = pPromediomensual;
    }

    public BigDecimal getSaldoefectivo() {
        return saldoefectivo;
    }

    public void setSaldoefectivo(BigDecimal pSaldoefectivo) {
        this.saldoefectivo = pSaldoefectivo;
    }

    public BigDecimal getPromedioefectivomensual() {
        return promedioefectivomensual;
    }

    public void setPromedioefectivomensual(BigDecimal pPromedioefectivomensual) {
        this.promedioefectivomensual = pPromedioefectivomensual;
    }

    public BigDecimal getSaldochequeslocales() {
        return saldochequeslocales;
    }

    public void setSaldochequeslocales(BigDecimal pSaldochequeslocales) {
        this.saldochequeslocales = pSaldochequeslocales;
    }

    public BigDecimal getPromediochequeslocalesmensual() {
        return promediochequeslocalesmensual;
    }

    public void setPromediochequeslocalesmensual(BigDecimal pPromediochequeslocalesmensual) {
        this.promediochequeslocalesmensual = pPromediochequeslocalesmensual;
    }

    public BigDecimal getSaldochequesremesas() {
        return saldochequesremesas;
    }

    public void setSaldochequesremesas(BigDecimal pSaldochequesremesas) {
        this.saldochequesremesas = pSaldochequesremesas;
    }

    public BigDecimal getPromediochequesremesasmensual() {
        return promediochequesremesasmensual;
    }

    public void setPromediochequesremesasmensual(BigDecimal pPromediochequesremesasmensual) {
        this.promediochequesremesasmensual = pPromediochequesremesasmensual;
    }

    public void setSaldousofondos(BigDecimal pSaldousofondos) {
        this.saldousofondos = pSaldousofondos;
    }

    public void setPromediousofondos(BigDecimal pPromediousofondos) {
        this.promediousofondos = pPromediousofondos;
    }
}
