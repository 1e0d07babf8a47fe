// Stand-in entity key of the platform: an address of a person.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }

    public TaddresspersonKey(Integer pCpersona, Integer pNumerodireccion, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.numerodireccion = pNumerodireccion;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public void setNumerodireccion(Integer pNumerodireccion) {
        this.numerodireccion = pNumerodireccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaddresspersonKey)) {
            return false;
        }
        TaddresspersonKey other = (TaddresspersonKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(numerodireccion, other.numerodireccion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, numerodireccion, fhasta);
    }
}
