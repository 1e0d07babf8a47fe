// Stand-in entity key of the platform: a person of an account-opening request and the person's relation with the product.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csolicitud;
    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonsolicitudeKey() {
    }

    public TpersonsolicitudeKey(Integer pCsolicitud, Integer pCpersona, Timestamp pFhasta) {
        this.csolicitud = pCsolicitud;
        this.cpersona = pCpersona;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TpersonsolicitudeKey)) {
            return false;
        }
        TpersonsolicitudeKey other = (TpersonsolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, cpersona, fhasta);
    }
}
