// Stand-in entity key of the platform: a document type that a product requires of a type of person.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdocumentrequiredKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipopersona;
    private Integer ctipodocumentopersona;
    private Timestamp fhasta;

    public TdocumentrequiredKey() {
    }

    public TdocumentrequiredKey(Integer pCpersona_compania, String pCsubsistema, String pCgrupoproducto, String pCproducto, String pCtipopersona, Integer pCtipodocumentopersona, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.cgrupoproducto = pCgrupoproducto;
        this.cproducto = pCproducto;
        this.ctipopersona = pCtipopersona;
        this.ctipodocumentopersona = pCtipodocumentopersona;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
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

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String pCtipopersona) {
        this.ctipopersona = pCtipopersona;
    }

    public Integer getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TdocumentrequiredKey)) {
            return false;
        }
        TdocumentrequiredKey other = (TdocumentrequiredKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cgrupoproducto, other.cgrupoproducto) && Objects.equals(cproducto, other.cproducto) && Objects.equals(ctipopersona, other.ctipopersona) && Objects.equals(ctipodocumentopersona, other.ctipodocumentopersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipopersona, ctipodocumentopersona, fhasta);
    }
}
