// Stand-in entity key of the platform: a person linked to another.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlinkingpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer cpersona_vinculada;
    private String ctipovinculacion;
    private Timestamp fhasta;

    public TlinkingpersonKey() {
    }

    public TlinkingpersonKey(Integer pCpersona, Integer pCpersona_vinculada, String pCtipovinculacion, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.cpersona_vinculada = pCpersona_vinculada;
        this.ctipovinculacion = pCtipovinculacion;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public Integer getCpersona_vinculada() {
        return cpersona_vinculada;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlinkingpersonKey)) {
            return false;
        }
        TlinkingpersonKey other = (TlinkingpersonKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(cpersona_vinculada, other.cpersona_vinculada) && Objects.equals(ctipovinculacion, other.ctipovinculacion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, cpersona_vinculada, ctipovinculacion, fhasta);
    }
}
