// Stand-in entity key of the platform: an account and one of its solidary accounts.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class VviewcommonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    @Column(name = "CCUENTA_SOLIDARIA")
    private String solidaria;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof VviewcommonaccountKey)) {
            return false;
        }
        VviewcommonaccountKey other = (VviewcommonaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(solidaria, other.solidaria)
                && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, solidaria, fhasta, cpersona_compania);
    }
}
