// Stand-in entity key of the platform: a signer of an amount of an account's draw condition.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountconditionswiresignerKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer ccondiciongiro;
    private Integer scondiciongiromonto;
    private Integer cpersona;
    private Timestamp fhasta;

    public TaccountconditionswiresignerKey() {
    }

    public TaccountconditionswiresignerKey(String pCcuenta, Integer pCpersona_compania, Integer pCcondiciongiro, Integer pScondiciongiromonto, Integer pCpersona, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.ccondiciongiro = pCcondiciongiro;
        this.scondiciongiromonto = pScondiciongiromonto;
        this.cpersona = pCpersona;
        this.fhasta = pFhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public Integer getCcondiciongiro() {
        return ccondiciongiro;
    }

    public Integer getScondiciongiromonto() {
        return scondiciongiromonto;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountconditionswiresignerKey)) {
            return false;
        }
        TaccountconditionswiresignerKey other = (TaccountconditionswiresignerKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ccondiciongiro, other.ccondiciongiro) && Objects.equals(scondiciongiromonto, other.scondiciongiromonto) && Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, ccondiciongiro, scondiciongiromonto, cpersona, fhasta);
    }
}
