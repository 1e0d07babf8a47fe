// Stand-in entity key of the platform: a movement of a demand-deposit account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class VviewtransactiondateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer stransaccion;
    private String ccuenta;
    private Integer cpersona_compania;

    public VviewtransactiondateKey() {
    }

    public VviewtransactiondateKey(String pNumeromensaje, Integer pStransaccion, String pCcuenta, Integer pCpersona_compania) {
        this.numeromensaje = pNumeromensaje;
        this.stransaccion = pStransaccion;
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Integer getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(Integer pStransaccion) {
        this.stransaccion = pStransaccion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof VviewtransactiondateKey)) {
            return false;
        }
        VviewtransactiondateKey other = (VviewtransactiondateKey) pOther;
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(stransaccion, other.stransaccion) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, stransaccion, ccuenta, cpersona_compania);
    }
}
