// Stand-in entity key of the platform: a transaction of an account not yet printed on its notebook.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TnopostertransactionaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp ftransaccion;
    private Integer cpersona_compania;

    public TnopostertransactionaccountKey() {
    }

    public TnopostertransactionaccountKey(String pCcuenta, Timestamp pFtransaccion, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.ftransaccion = pFtransaccion;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Timestamp getFtransaccion() {
        return ftransaccion;
    }

    public void setFtransaccion(Timestamp pFtransaccion) {
        this.ftransaccion = pFtransaccion;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TnopostertransactionaccountKey)) {
            return false;
        }
        TnopostertransactionaccountKey other = (TnopostertransactionaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(ftransaccion, other.ftransaccion) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, ftransaccion, cpersona_compania);
    }
}
