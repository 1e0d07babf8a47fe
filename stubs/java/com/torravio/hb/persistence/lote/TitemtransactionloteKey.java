// Stand-in entity key of the platform: an item of a transaction of a batch.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TitemtransactionloteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fechalote;
    private Integer numerolote;
    private Integer stransaccion;
    private Integer secuencialote;

    public TitemtransactionloteKey() {
    }

    public TitemtransactionloteKey(Date pFechalote, Integer pNumerolote, Integer pStransaccion, Integer pSecuencialote) {
        this.fechalote = pFechalote;
        this.numerolote = pNumerolote;
        this.stransaccion = pStransaccion;
        this.secuencialote = pSecuencialote;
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

    public Integer getSecuencialote() {
        return secuencialote;
    }

    public Integer getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(Integer pStransaccion) {
        this.stransaccion = pStransaccion;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TitemtransactionloteKey)) {
            return false;
        }
        TitemtransactionloteKey other = (TitemtransactionloteKey) pOther;
        return Objects.equals(fechalote, other.fechalote) && Objects.equals(numerolote, other.numerolote) && Objects.equals(stransaccion, other.stransaccion) && Objects.equals(secuencialote, other.secuencialote);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fechalote, numerolote, stransaccion, secuencialote);
    }
}
