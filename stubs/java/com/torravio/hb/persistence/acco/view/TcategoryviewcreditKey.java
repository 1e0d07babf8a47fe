// Stand-in entity key of the platform: a balance category of the view credit.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategoryviewcreditKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;
    private Timestamp fhasta;

    public TcategoryviewcreditKey() {
    }

    public TcategoryviewcreditKey(String pCategoria, String pCgrupobalance, Timestamp pFhasta) {
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.fhasta = pFhasta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategoryviewcreditKey)) {
            return false;
        }
        TcategoryviewcreditKey other = (TcategoryviewcreditKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, fhasta);
    }
}
