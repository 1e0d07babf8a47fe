// Stand-in entity key of the platform: the heading of a transaction of a batch: the document it carries and the result of its posting.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TheadlinetransactionloteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fechalote;
    private Integer numerolote;
    private Integer stransaccion;

    public TheadlinetransactionloteKey() {
    }

    public TheadlinetransactionloteKey(Date pFechalote, Integer pNumerolote, Integer pStransaccion) {
        this.fechalote = pFechalote;
        this.numerolote = pNumerolote;
        this.stransaccion = pStransaccion;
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

    public Integer getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(Integer pStransaccion) {
        this.stransaccion = pStransaccion;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TheadlinetransactionloteKey)) {
            return false;
        }
        TheadlinetransactionloteKey other = (TheadlinetransactionloteKey) pOther;
        return Objects.equals(fechalote, other.fechalote) && Objects.equals(numerolote, other.numerolote) && Objects.equals(stransaccion, other.stransaccion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fechalote, numerolote, stransaccion);
    }
}
