// Stand-in entity key of the platform: a view account of a person.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class VviewaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona;
    private Integer cpersona_compania;
    private String csubsistema;

    public String getCcuenta() {
        return ccuenta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof VviewaccountKey)) {
            return false;
        }
        VviewaccountKey other = (VviewaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona, cpersona_compania, csubsistema);
    }
}
