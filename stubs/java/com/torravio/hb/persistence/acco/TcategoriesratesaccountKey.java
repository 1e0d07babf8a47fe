// Stand-in entity key of the platform: the rate of an account's category, by account, category over its capital's, version, company, reference rate and currency.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategoriesratesaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String categoria_capital;
    private String cgrupobalance_capital;
    private String categoria;
    private String cgrupobalance;
    private String ctasareferencial;
    private String cmoneda;

    public TcategoriesratesaccountKey() {
    }

    public TcategoriesratesaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania) {
        this.ccuenta = pCcuenta;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public TcategoriesratesaccountKey(String pCcuenta, String pCategoria_capital, String pCgrupobalance_capital, String pCategoria,
            String pCgrupobalance, Timestamp pFhasta, Integer pCpersona_compania, String pCtasareferencial, String pCmoneda) {
        this(pCcuenta, pFhasta, pCpersona_compania);
        this.categoria_capital = pCategoria_capital;
        this.cgrupobalance_capital = pCgrupobalance_capital;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.ctasareferencial = pCtasareferencial;
        this.cmoneda = pCmoneda;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategoriesratesaccountKey)) {
            return false;
        }
        TcategoriesratesaccountKey other = (TcategoriesratesaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta)
                && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(categoria, other.categoria)
                && Objects.equals(cgrupobalance, other.cgrupobalance);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania, categoria, cgrupobalance);
    }
}
