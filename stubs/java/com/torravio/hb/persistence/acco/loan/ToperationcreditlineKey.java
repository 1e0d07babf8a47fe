// Stand-in entity key of the platform: an account that draws on a credit line, and how much of the line it uses.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class ToperationcreditlineKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private String ccuenta_operacion;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public ToperationcreditlineKey() {
    }

    public ToperationcreditlineKey(String pCcuenta, String pCcuenta_operacion, Integer pCpersona_compania, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.ccuenta_operacion = pCcuenta_operacion;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof ToperationcreditlineKey)) {
            return false;
        }
        ToperationcreditlineKey other = (ToperationcreditlineKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(ccuenta_operacion, other.ccuenta_operacion) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, ccuenta_operacion, cpersona_compania, fhasta);
    }
}
