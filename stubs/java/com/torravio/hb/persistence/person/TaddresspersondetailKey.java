// Stand-in entity key of the platform: a detail of a person's address.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersondetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Integer sdetalle;
    private Timestamp fhasta;

    public TaddresspersondetailKey() {
    }

    public TaddresspersondetailKey(Integer pCpersona, Integer pNumerodireccion, Integer pSdetalle, Timestamp pFhasta) {
        this.cpersona = pCpersona;
        this.numerodireccion = pNumerodireccion;
        this.sdetalle = pSdetalle;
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
        if (!(pOther instanceof TaddresspersondetailKey)) {
            return false;
        }
        TaddresspersondetailKey other = (TaddresspersondetailKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(numerodireccion, other.numerodireccion) && Objects.equals(sdetalle, other.sdetalle) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, numerodireccion, sdetalle, fhasta);
    }
}
