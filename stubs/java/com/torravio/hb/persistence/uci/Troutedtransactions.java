// Stand-in entity of the platform: a transaction routed by the channels' client: the request it sent on to its destination.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUCITRANSACCIONESRUTEADAS")
public class Troutedtransactions implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TroutedtransactionsKey pk;
    private java.sql.Clob trama_destino;

    public Troutedtransactions() {
    }

    public TroutedtransactionsKey getPk() {
        return pk;
    }

    public java.sql.Clob getTrama_destino() {
        return trama_destino;
    }
}
