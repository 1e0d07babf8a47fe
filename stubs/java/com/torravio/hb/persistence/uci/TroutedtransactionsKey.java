// Stand-in entity key of the platform: a transaction routed by the channels' client: the request it sent on to its destination.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TroutedtransactionsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String idtransaccion;
    private String ccanal;
    private Timestamp ftransaccion;

    public TroutedtransactionsKey() {
    }

    public TroutedtransactionsKey(String pIdtransaccion, String pCcanal, Timestamp pFtransaccion) {
        this.idtransaccion = pIdtransaccion;
        this.ccanal = pCcanal;
        this.ftransaccion = pFtransaccion;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TroutedtransactionsKey)) {
            return false;
        }
        TroutedtransactionsKey other = (TroutedtransactionsKey) pOther;
        return Objects.equals(idtransaccion, other.idtransaccion) && Objects.equals(ccanal, other.ccanal) && Objects.equals(ftransaccion, other.ftransaccion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idtransaccion, ccanal, ftransaccion);
    }
}
