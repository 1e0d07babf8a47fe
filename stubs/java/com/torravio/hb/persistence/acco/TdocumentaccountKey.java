// Stand-in entity key of the platform: a document loaded for an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdocumentaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String numerodocumento;
    private String ctipodocumentoproducto;

    public TdocumentaccountKey() {
    }

    public TdocumentaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania, String pNumerodocumento, String pCtipodocumentoproducto) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
        this.numerodocumento = pNumerodocumento;
        this.ctipodocumentoproducto = pCtipodocumentoproducto;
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

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TdocumentaccountKey)) {
            return false;
        }
        TdocumentaccountKey other = (TdocumentaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(numerodocumento, other.numerodocumento) && Objects.equals(ctipodocumentoproducto, other.ctipodocumentoproducto);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, numerodocumento, ctipodocumentoproducto);
    }
}
