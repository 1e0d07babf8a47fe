// Stand-in entity key of the platform: an insurance taken with an account.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsafeaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer versionparametros;
    private Integer copcionseguro;
    private String ctiposeguro;

    public TsafeaccountKey() {
    }

    public TsafeaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, Integer pVersionparametros, Integer pCopcionseguro, String pCtiposeguro) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.versionparametros = pVersionparametros;
        this.copcionseguro = pCopcionseguro;
        this.ctiposeguro = pCtiposeguro;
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

    public Integer getVersionparametros() {
        return versionparametros;
    }

    public Integer getCopcionseguro() {
        return copcionseguro;
    }

    public String getCtiposeguro() {
        return ctiposeguro;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsafeaccountKey)) {
            return false;
        }
        TsafeaccountKey other = (TsafeaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(versionparametros, other.versionparametros) && Objects.equals(copcionseguro, other.copcionseguro) && Objects.equals(ctiposeguro, other.ctiposeguro);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, versionparametros, copcionseguro, ctiposeguro);
    }
}
