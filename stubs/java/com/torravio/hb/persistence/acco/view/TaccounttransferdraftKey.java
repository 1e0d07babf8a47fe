// Stand-in entity key of the platform: an account registered as the credit of an account's transfers, with its daily maximum.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccounttransferdraftKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta_debito;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer scuentagirotransferencia;

    public TaccounttransferdraftKey() {
    }

    public TaccounttransferdraftKey(String pCcuenta_debito, Timestamp pFhasta, Integer pCpersona_compania, Integer pScuentagirotransferencia) {
        this.ccuenta_debito = pCcuenta_debito;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.scuentagirotransferencia = pScuentagirotransferencia;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String pCcuenta_debito) {
        this.ccuenta_debito = pCcuenta_debito;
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
        if (!(pOther instanceof TaccounttransferdraftKey)) {
            return false;
        }
        TaccounttransferdraftKey other = (TaccounttransferdraftKey) pOther;
        return Objects.equals(ccuenta_debito, other.ccuenta_debito) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(scuentagirotransferencia, other.scuentagirotransferencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta_debito, fhasta, cpersona_compania, scuentagirotransferencia);
    }
}
