// Stand-in entity key of the platform: the address of a person to which an account's correspondence of a type goes.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String ctipocorrespondencia;

    public TaddresspersonaccountKey() {
    }

    public TaddresspersonaccountKey(Integer pCpersona, String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, String pCtipocorrespondencia) {
        this.cpersona = pCpersona;
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.ctipocorrespondencia = pCtipocorrespondencia;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public String getCtipocorrespondencia() {
        return ctipocorrespondencia;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaddresspersonaccountKey)) {
            return false;
        }
        TaddresspersonaccountKey other = (TaddresspersonaccountKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ctipocorrespondencia, other.ctipocorrespondencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccuenta, fhasta, cpersona_compania, ctipocorrespondencia);
    }
}
