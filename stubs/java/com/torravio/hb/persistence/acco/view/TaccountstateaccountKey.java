// Stand-in entity key of the platform: a statement issued for an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountstateaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Date femisionhasta;

    public TaccountstateaccountKey() {
    }

    public TaccountstateaccountKey(String pCcuenta, Integer pCpersona_compania, Date pFemisionhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.femisionhasta = pFemisionhasta;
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
        if (!(pOther instanceof TaccountstateaccountKey)) {
            return false;
        }
        TaccountstateaccountKey other = (TaccountstateaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(femisionhasta, other.femisionhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, femisionhasta);
    }
}
