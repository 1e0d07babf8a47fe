// Stand-in entity key of the platform: the rates of an account's categories, by account, version and company.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategoriesratesaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TcategoriesratesaccountKey() {
    }

    public TcategoriesratesaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategoriesratesaccountKey)) {
            return false;
        }
        TcategoriesratesaccountKey other = (TcategoriesratesaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania);
    }
}
