// Stand-in entity key of the platform: a batch of transactions processed, of a kind of batch, by
// number and batch date.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TprocesstransactionloteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer numerolote;
    private java.sql.Date fechalote;

    public TprocesstransactionloteKey() {
    }

    public TprocesstransactionloteKey(Integer pNumerolote) {
        this.numerolote = pNumerolote;
    }

    public Integer getNumerolote() {
        return numerolote;
    }

    public void setNumerolote(Integer pNumerolote) {
        this.numerolote = pNumerolote;
    }

    public java.sql.Date getFechalote() {
        return fechalote;
    }

    public void setFechalote(java.sql.Date pFechalote) {
        this.fechalote = pFechalote;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TprocesstransactionloteKey)) {
            return false;
        }
        TprocesstransactionloteKey other = (TprocesstransactionloteKey) pOther;
        return Objects.equals(numerolote, other.numerolote) && Objects.equals(fechalote, other.fechalote);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numerolote, fechalote);
    }
}
