// Stand-in entity key of the platform: a retention of funds of a person ordered by an authority.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonfundsretentionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String numerodocumento;
    private String numeroprovidencia;
    private String numerooficio;
    private Timestamp fhasta;

    public TpersonfundsretentionKey() {
    }

    public TpersonfundsretentionKey(Integer pCpersona, String pNumerodocumento, String pNumeroprovidencia, String pNumerooficio, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.numerodocumento = pNumerodocumento;
        this.numeroprovidencia = pNumeroprovidencia;
        this.numerooficio = pNumerooficio;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TpersonfundsretentionKey)) {
            return false;
        }
        TpersonfundsretentionKey other = (TpersonfundsretentionKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(numerodocumento, other.numerodocumento) && Objects.equals(numeroprovidencia, other.numeroprovidencia) && Objects.equals(numerooficio, other.numerooficio) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, numerodocumento, numeroprovidencia, numerooficio, fhasta);
    }
}
