// Stand-in entity key of the platform: a user of a company and the branch and office it works at.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TusercompanyKey() {
    }

    public TusercompanyKey(String pCusuario, Timestamp pFhasta, Integer pCpersona_compania) {
        this.cusuario = pCusuario;
        this.fhasta = pFhasta;
        this.cpersona_compania = pCpersona_compania;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TusercompanyKey)) {
            return false;
        }
        TusercompanyKey other = (TusercompanyKey) pOther;
        return Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta, cpersona_compania);
    }
}
