// Stand-in entity key of the platform: an office of a company and its name.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer coficina;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TofficeKey() {
    }

    public TofficeKey(Integer pCoficina, Integer pCpersona_compania, Timestamp pFhasta) {
        this.coficina = pCoficina;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TofficeKey)) {
            return false;
        }
        TofficeKey other = (TofficeKey) pOther;
        return Objects.equals(coficina, other.coficina) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coficina, cpersona_compania, fhasta);
    }
}
