// Stand-in entity of the platform: the range of billing documents of a work point of a branch, with its authorization and its current serial.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANGOSPUNTOSFACTURACION")
public class Trangebillingpoints implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrangebillingpointsKey pk;
    private String numeroautorizacion;
    private Long serieactual;

    public Trangebillingpoints() {
    }

    public String getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public Long getSerieactual() {
        return serieactual;
    }

    public void setSerieactual(Long pSerieactual) {
        this.serieactual = pSerieactual;
    }
}
