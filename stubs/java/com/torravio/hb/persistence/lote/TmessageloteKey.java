// Stand-in entity key of the platform: a batch of messages of a day and its comments.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmessageloteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fechalote;
    private Integer numerolote;

    public TmessageloteKey() {
    }

    public TmessageloteKey(Date pFechalote, Integer pNumerolote) {
        this.fechalote = pFechalote;
        this.numerolote = pNumerolote;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TmessageloteKey)) {
            return false;
        }
        TmessageloteKey other = (TmessageloteKey) pOther;
        return Objects.equals(numerolote, other.numerolote) && Objects.equals(fechalote, other.fechalote);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numerolote, fechalote);
    }
}
