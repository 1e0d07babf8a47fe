// Stand-in entity key of the platform: how a receivable left by an item of a template code is collected.
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TempletereceiveaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer ccodigoplantilla;
    private Timestamp fhasta;

    public TempletereceiveaccountKey() {
    }

    public TempletereceiveaccountKey(Integer pCpersona_compania, Integer pCcodigoplantilla, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.ccodigoplantilla = pCcodigoplantilla;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getCcodigoplantilla() {
        return ccodigoplantilla;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TempletereceiveaccountKey)) {
            return false;
        }
        TempletereceiveaccountKey other = (TempletereceiveaccountKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(ccodigoplantilla, other.ccodigoplantilla) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ccodigoplantilla, fhasta);
    }
}
