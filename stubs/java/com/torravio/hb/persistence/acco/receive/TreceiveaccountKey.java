// Stand-in entity key of the platform: an amount an account owes, collected when it has funds.
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TreceiveaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Timestamp fcreacion;
    private String fparticion;

    public TreceiveaccountKey() {
    }

    public TreceiveaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, Timestamp pFcreacion, String pFparticion) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.fcreacion = pFcreacion;
        this.fparticion = pFparticion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Timestamp getFcreacion() {
        return fcreacion;
    }

    public String getFparticion() {
        return fparticion;
    }

    public void setFparticion(String pFparticion) {
        this.fparticion = pFparticion;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TreceiveaccountKey)) {
            return false;
        }
        TreceiveaccountKey other = (TreceiveaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fcreacion, other.fcreacion) && Objects.equals(fparticion, other.fparticion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, fcreacion, fparticion);
    }
}
