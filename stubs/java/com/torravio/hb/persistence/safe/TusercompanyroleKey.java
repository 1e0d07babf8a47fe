// Stand-in entity key of the platform: a role a user of a company has.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusercompanyroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fhasta;
    private Integer crol;

    public TusercompanyroleKey() {
    }

    public TusercompanyroleKey(Integer pCpersona_compania, String pCusuario, Timestamp pFhasta, Integer pCrol) {
        this.cpersona_compania = pCpersona_compania;
        this.cusuario = pCusuario;
        this.fhasta = pFhasta;
        this.crol = pCrol;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TusercompanyroleKey)) {
            return false;
        }
        TusercompanyroleKey other = (TusercompanyroleKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cusuario, other.cusuario) && Objects.equals(fhasta, other.fhasta) && Objects.equals(crol, other.crol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, fhasta, crol);
    }
}
