// Stand-in entity key of the platform: a check received in a clearing batch.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlotechecksreceivedKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fechalote;
    private Integer numerolote;
    private String rutatransito;
    private String cuentagirada;
    private Timestamp fhasta;
    private Integer numerocheque;

    public TlotechecksreceivedKey() {
    }

    public TlotechecksreceivedKey(Date pFechalote, Integer pNumerolote, String pRutatransito, String pCuentagirada, Timestamp pFhasta, Integer pNumerocheque) {
        this.fechalote = pFechalote;
        this.numerolote = pNumerolote;
        this.rutatransito = pRutatransito;
        this.cuentagirada = pCuentagirada;
        this.fhasta = pFhasta;
        this.numerocheque = pNumerocheque;
    }

    public Date getFechalote() {
        return fechalote;
    }

    public void setFechalote(Date pFechalote) {
        this.fechalote = pFechalote;
    }

    public Integer getNumerolote() {
        return numerolote;
    }

    public void setNumerolote(Integer pNumerolote) {
        this.numerolote = pNumerolote;
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }

    public String getCuentagirada() {
        return cuentagirada;
    }

    public void setCuentagirada(String pCuentagirada) {
        this.cuentagirada = pCuentagirada;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Integer getNumerocheque() {
        return numerocheque;
    }

    public void setNumerocheque(Integer pNumerocheque) {
        this.numerocheque = pNumerocheque;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlotechecksreceivedKey)) {
            return false;
        }
        TlotechecksreceivedKey other = (TlotechecksreceivedKey) pOther;
        return Objects.equals(fechalote, other.fechalote) && Objects.equals(numerolote, other.numerolote) && Objects.equals(rutatransito, other.rutatransito) && Objects.equals(cuentagirada, other.cuentagirada) && Objects.equals(fhasta, other.fhasta) && Objects.equals(numerocheque, other.numerocheque);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fechalote, numerolote, rutatransito, cuentagirada, fhasta, numerocheque);
    }
}
