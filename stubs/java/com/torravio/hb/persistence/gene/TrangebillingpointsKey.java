// Stand-in entity key of the platform: the range of billing documents of a work point of a branch, with its authorization and its current serial.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrangebillingpointsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cpuntotrabajo;
    private Integer csucursal;
    private String ctipodocumentofacturacion;
    private Timestamp fhasta;

    public TrangebillingpointsKey() {
    }

    public TrangebillingpointsKey(Integer pCpersona_compania, String pCpuntotrabajo, Integer pCsucursal, String pCtipodocumentofacturacion, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.cpuntotrabajo = pCpuntotrabajo;
        this.csucursal = pCsucursal;
        this.ctipodocumentofacturacion = pCtipodocumentofacturacion;
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TrangebillingpointsKey)) {
            return false;
        }
        TrangebillingpointsKey other = (TrangebillingpointsKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cpuntotrabajo, other.cpuntotrabajo) && Objects.equals(csucursal, other.csucursal) && Objects.equals(ctipodocumentofacturacion, other.ctipodocumentofacturacion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cpuntotrabajo, csucursal, ctipodocumentofacturacion, fhasta);
    }
}
