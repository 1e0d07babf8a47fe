// Stand-in entity key of the platform: the id of a remittance letter.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TremitletteridKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numerocartaremesa;
    private Integer cpersona_compania;

    public TremitletteridKey() {
    }

    public TremitletteridKey(String pNumerocartaremesa, Integer pCpersona_compania) {
        this.numerocartaremesa = pNumerocartaremesa;
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TremitletteridKey)) {
            return false;
        }
        TremitletteridKey other = (TremitletteridKey) pOther;
        return Objects.equals(numerocartaremesa, other.numerocartaremesa) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numerocartaremesa, cpersona_compania);
    }
}
