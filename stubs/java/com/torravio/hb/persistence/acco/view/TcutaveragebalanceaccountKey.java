// Stand-in entity key of the platform: the average balances of an account in a cut period.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcutaveragebalanceaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Date fcalculohasta;
    private Integer cpersona_compania;

    public TcutaveragebalanceaccountKey() {
    }

    public TcutaveragebalanceaccountKey(String pCcuenta, Date pFcalculohasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fcalculohasta = pFcalculohasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Date getFcalculohasta() {
        return fcalculohasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcutaveragebalanceaccountKey)) {
            return false;
        }
        TcutaveragebalanceaccountKey other = (TcutaveragebalanceaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fcalculohasta, other.fcalculohasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fcalculohasta, cpersona_compania);
    }
}
