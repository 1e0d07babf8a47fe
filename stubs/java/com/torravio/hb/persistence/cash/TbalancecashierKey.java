// Stand-in entity key of the platform: a cashier's balancing of a day.
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbalancecashierKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Integer csucursal;
    private Date fcuadre;
    private Timestamp fhasta;

    public TbalancecashierKey() {
    }

    public TbalancecashierKey(String pCusuario, Integer pCsucursal, Date pFcuadre, Timestamp pFhasta) {
        this.cusuario = pCusuario;
        this.csucursal = pCsucursal;
        this.fcuadre = pFcuadre;
        this.fhasta = pFhasta;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TbalancecashierKey)) {
            return false;
        }
        TbalancecashierKey other = (TbalancecashierKey) pOther;
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(csucursal, other.csucursal) && Objects.equals(fcuadre, other.fcuadre) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, csucursal, fcuadre, fhasta);
    }
}
