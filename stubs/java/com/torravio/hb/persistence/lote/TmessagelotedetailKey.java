// Stand-in entity key of the platform: a message of a batch, by the batch's date and number and its line in the batch.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmessagelotedetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fechalote;
    private Integer numerolote;
    private Integer secuencia;

    public TmessagelotedetailKey() {
    }

    public TmessagelotedetailKey(Date pFechalote, Integer pNumerolote) {
        this.fechalote = pFechalote;
        this.numerolote = pNumerolote;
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TmessagelotedetailKey)) {
            return false;
        }
        TmessagelotedetailKey other = (TmessagelotedetailKey) pOther;
        return Objects.equals(fechalote, other.fechalote) && Objects.equals(numerolote, other.numerolote) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fechalote, numerolote, secuencia);
    }
}
