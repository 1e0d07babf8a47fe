// Stand-in entity key of the platform: a retention of funds of an account ordered by an authority.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountfundsretentionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private String numerodocumento;
    /** The same providence number under its newer name (ObtainAllProductRetention, ObtainViewProductBlocked). */
    private String numeroprovidencia;
    private String numerooficio;
    private Timestamp fhasta;

    public TaccountfundsretentionKey() {
    }

    public TaccountfundsretentionKey(String pCcuenta, Integer pCpersona_compania, String pNumerodocumento, String pNumerooficio, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.numerodocumento = pNumerodocumento;
        this.numeroprovidencia = pNumerodocumento;
        this.numerooficio = pNumerooficio;
        this.fhasta = pFhasta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getNumeroprovidencia() {
        return numeroprovidencia;
    }

    public String getNumerooficio() {
        return numerooficio;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountfundsretentionKey)) {
            return false;
        }
        TaccountfundsretentionKey other = (TaccountfundsretentionKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(numerodocumento, other.numerodocumento) && Objects.equals(numerooficio, other.numerooficio) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, numerodocumento, numerooficio, fhasta);
    }
}
