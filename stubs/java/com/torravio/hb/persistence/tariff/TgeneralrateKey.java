// Stand-in entity key of the platform: the rate of a balance category in a general rate tariff.
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TgeneralrateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctarifariotasa;
    private Integer cpersona_compania;
    private String categoria;
    private String cgrupobalance;
    private String cmoneda;
    private Timestamp fhasta;

    public TgeneralrateKey() {
    }

    public TgeneralrateKey(String pCtarifariotasa, Integer pCpersona_compania, String pCategoria, String pCgrupobalance, String pCmoneda, Timestamp pFhasta) {
        this.ctarifariotasa = pCtarifariotasa;
        this.cpersona_compania = pCpersona_compania;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.cmoneda = pCmoneda;
        this.fhasta = pFhasta;
    }

    public String getCtarifariotasa() {
        return ctarifariotasa;
    }

    public void setCtarifariotasa(String pCtarifariotasa) {
        this.ctarifariotasa = pCtarifariotasa;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TgeneralrateKey)) {
            return false;
        }
        TgeneralrateKey other = (TgeneralrateKey) pOther;
        return Objects.equals(ctarifariotasa, other.ctarifariotasa) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(cmoneda, other.cmoneda) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctarifariotasa, cpersona_compania, categoria, cgrupobalance, cmoneda, fhasta);
    }
}
