// Stand-in entity key of the platform: the control of a savings account's period, by account and cut date.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TviewaccountperiodcontrolKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Date fcorte;

    public TviewaccountperiodcontrolKey() {
    }

    public TviewaccountperiodcontrolKey(String pCcuenta, Integer pCpersona_compania, Date pFcorte) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.fcorte = pFcorte;
    }

    TviewaccountperiodcontrolKey copy() {
        return new TviewaccountperiodcontrolKey(ccuenta, cpersona_compania, fcorte);
    }

    public void setFcorte(Date pFcorte) {
        this.fcorte = pFcorte;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TviewaccountperiodcontrolKey)) {
            return false;
        }
        TviewaccountperiodcontrolKey other = (TviewaccountperiodcontrolKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(fcorte, other.fcorte);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, fcorte);
    }
}
