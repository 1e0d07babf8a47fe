// Stand-in entity key of the platform: the view-credit terms of a demand-deposit product.
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcreditviewproductKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cgrupoproducto;
    private String cproducto;
    private Timestamp fhasta;

    public TcreditviewproductKey() {
    }

    public TcreditviewproductKey(Integer pCpersona_compania, String pCgrupoproducto, String pCproducto, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.cgrupoproducto = pCgrupoproducto;
        this.cproducto = pCproducto;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String pCgrupoproducto) {
        this.cgrupoproducto = pCgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String pCproducto) {
        this.cproducto = pCproducto;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcreditviewproductKey)) {
            return false;
        }
        TcreditviewproductKey other = (TcreditviewproductKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cgrupoproducto, other.cgrupoproducto) && Objects.equals(cproducto, other.cproducto) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cgrupoproducto, cproducto, fhasta);
    }
}
