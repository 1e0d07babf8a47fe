// Stand-in entity key of the platform: a term defined for a product, by product, sequence and version.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TproducttermsdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private Integer splazo;
    private Timestamp fhasta;

    public TproducttermsdefinitionKey() {
    }

    public TproducttermsdefinitionKey(Integer pCpersona_compania, String pCsubsistema, String pCgrupoproducto, String pCproducto,
            Integer pSplazo, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.cgrupoproducto = pCgrupoproducto;
        this.cproducto = pCproducto;
        this.splazo = pSplazo;
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TproducttermsdefinitionKey)) {
            return false;
        }
        TproducttermsdefinitionKey other = (TproducttermsdefinitionKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cgrupoproducto, other.cgrupoproducto) && Objects.equals(cproducto, other.cproducto)
                && Objects.equals(splazo, other.splazo) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, splazo, fhasta);
    }
}
