// Stand-in entity key of the platform: the month's average balances of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaveragebalanceaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private String fpromedio;
    private Integer cpersona_compania;

    public TaveragebalanceaccountKey() {
    }

    public TaveragebalanceaccountKey(String pCcuenta, String pFpromedio, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fpromedio = pFpromedio;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public String getFpromedio() {
        return fpromedio;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaveragebalanceaccountKey)) {
            return false;
        }
        TaveragebalanceaccountKey other = (TaveragebalanceaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fpromedio, other.fpromedio) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fpromedio, cpersona_compania);
    }
}
