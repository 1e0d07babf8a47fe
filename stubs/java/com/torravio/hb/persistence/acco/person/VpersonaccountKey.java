// Stand-in entity key of the platform: the holder of an account with the holder's identification and legal name.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class VpersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona;

    public VpersonaccountKey() {
    }

    public VpersonaccountKey(String pCcuenta, Integer pCpersona) {
        this.ccuenta = pCcuenta;
        this.cpersona = pCpersona;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof VpersonaccountKey)) {
            return false;
        }
        VpersonaccountKey other = (VpersonaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona, other.cpersona);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona);
    }
}
