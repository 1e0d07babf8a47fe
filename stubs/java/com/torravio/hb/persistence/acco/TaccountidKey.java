// Stand-in entity key of the platform: the id of an account and its type.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;

    public TaccountidKey() {
    }

    public TaccountidKey(String pCcuenta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountidKey)) {
            return false;
        }
        TaccountidKey other = (TaccountidKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania);
    }
}
