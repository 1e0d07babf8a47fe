// Stand-in entity key of the platform: an account that pays what another account owes.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountforpaymentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer scuentapago;

    public TaccountforpaymentKey() {
    }

    public TaccountforpaymentKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, Integer pScuentapago) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.scuentapago = pScuentapago;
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountforpaymentKey)) {
            return false;
        }
        TaccountforpaymentKey other = (TaccountforpaymentKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(scuentapago, other.scuentapago);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, scuentapago);
    }
}
