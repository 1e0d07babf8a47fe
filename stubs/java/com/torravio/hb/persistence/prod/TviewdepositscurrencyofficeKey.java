// Stand-in entity key of the platform: the opening minimum of a demand-deposit product at one office and branch.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TviewdepositscurrencyofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private Integer csucursal;
    private Integer coficina;
    private Timestamp fhasta;

    public TviewdepositscurrencyofficeKey() {
    }

    public TviewdepositscurrencyofficeKey(Integer pCpersona_compania, String pCsubsistema, String pCgrupoproducto, String pCproducto, String pCtipobanca, Integer pCsucursal, Integer pCoficina, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.cgrupoproducto = pCgrupoproducto;
        this.cproducto = pCproducto;
        this.ctipobanca = pCtipobanca;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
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

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String pCtipobanca) {
        this.ctipobanca = pCtipobanca;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TviewdepositscurrencyofficeKey)) {
            return false;
        }
        TviewdepositscurrencyofficeKey other = (TviewdepositscurrencyofficeKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cgrupoproducto, other.cgrupoproducto) && Objects.equals(cproducto, other.cproducto) && Objects.equals(ctipobanca, other.ctipobanca) && Objects.equals(csucursal, other.csucursal) && Objects.equals(coficina, other.coficina) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca, csucursal, coficina, fhasta);
    }
}
