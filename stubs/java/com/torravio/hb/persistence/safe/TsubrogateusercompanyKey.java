// Stand-in entity key of the platform: a user who stands in for another of a company, up to a limit.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubrogateusercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private String cusuario_subrogado;
    private String cmoneda;
    private String tipocupo;
    private Timestamp fhasta;

    public TsubrogateusercompanyKey() {
    }

    public TsubrogateusercompanyKey(Integer pCpersona_compania, String pCusuario, String pCusuario_subrogado, String pCmoneda, String pTipocupo, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.cusuario = pCusuario;
        this.cusuario_subrogado = pCusuario_subrogado;
        this.cmoneda = pCmoneda;
        this.tipocupo = pTipocupo;
        this.fhasta = pFhasta;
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

    public String getCusuario_subrogado() {
        return cusuario_subrogado;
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
        if (!(pOther instanceof TsubrogateusercompanyKey)) {
            return false;
        }
        TsubrogateusercompanyKey other = (TsubrogateusercompanyKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cusuario, other.cusuario) && Objects.equals(cusuario_subrogado, other.cusuario_subrogado) && Objects.equals(cmoneda, other.cmoneda) && Objects.equals(tipocupo, other.tipocupo) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, cusuario_subrogado, cmoneda, tipocupo, fhasta);
    }
}
