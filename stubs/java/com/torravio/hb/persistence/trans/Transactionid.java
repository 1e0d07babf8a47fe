// Stand-in entity of the platform: a transaction of a subsystem.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONESID")
public class Transactionid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TransactionidKey pk;
    private String cgrupotransaccion;
    private String afectainmovilizacion;
    private String origendestino;

    public Transactionid() {
    }

    public TransactionidKey getPk() {
        return pk;
    }

    public void setPk(TransactionidKey pPk) {
        this.pk = pPk;
    }

    public String getCgrupotransaccion() {
        return cgrupotransaccion;
    }

    public String getAfectainmovilizacion() {
        return afectainmovilizacion;
    }

    public String getOrigendestino() {
        return origendestino;
    }
}
