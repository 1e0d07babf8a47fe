// Stand-in entity key of the platform: a comment on an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcommentaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer scomentario;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TcommentaccountKey() {
    }

    public TcommentaccountKey(String pCcuenta, Integer pScomentario, Timestamp pFhasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.scomentario = pScomentario;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcommentaccountKey)) {
            return false;
        }
        TcommentaccountKey other = (TcommentaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(scomentario, other.scomentario) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, scomentario, fhasta, cpersona_compania);
    }
}
