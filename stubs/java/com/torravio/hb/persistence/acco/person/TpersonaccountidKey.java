// Stand-in entity key of the platform: the id of a person's link to an account.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonaccountidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccuenta;
    private Integer cpersona_compania;

    public TpersonaccountidKey() {
    }

    public TpersonaccountidKey(Integer pCpersona, String pCcuenta, Integer pCpersona_compania) {
        this.cpersona = pCpersona;
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TpersonaccountidKey)) {
            return false;
        }
        TpersonaccountidKey other = (TpersonaccountidKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccuenta, cpersona_compania);
    }
}
