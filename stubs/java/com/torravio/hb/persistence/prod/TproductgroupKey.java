// Stand-in entity key of the platform: a product group of a subsystem.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TproductgroupKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private Timestamp fhasta;

    public TproductgroupKey() {
    }

    public TproductgroupKey(String pCidioma, Integer pCpersona_compania, String pCsubsistema, String pCgrupoproducto, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.cgrupoproducto = pCgrupoproducto;
        this.fhasta = pFhasta;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TproductgroupKey)) {
            return false;
        }
        TproductgroupKey other = (TproductgroupKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cgrupoproducto, other.cgrupoproducto) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cpersona_compania, csubsistema, cgrupoproducto, fhasta);
    }
}
