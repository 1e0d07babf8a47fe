// Stand-in entity key of the platform: a remittance letter, its correspondent bank and date of sending.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TremitletterKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerocartaremesa;

    public TremitletterKey() {
    }

    public TremitletterKey(Integer pCpersona_compania, String pNumerocartaremesa) {
        this.cpersona_compania = pCpersona_compania;
        this.numerocartaremesa = pNumerocartaremesa;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public void setNumerocartaremesa(String pNumerocartaremesa) {
        this.numerocartaremesa = pNumerocartaremesa;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TremitletterKey)) {
            return false;
        }
        TremitletterKey other = (TremitletterKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(numerocartaremesa, other.numerocartaremesa);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerocartaremesa);
    }
}
