// Stand-in entity key of the platform: an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csolicitud;
    private Timestamp fhasta;

    public TsolicitudeKey() {
    }

    public TsolicitudeKey(Integer pCsolicitud, Timestamp pFhasta) {
        this.csolicitud = pCsolicitud;
        this.fhasta = pFhasta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsolicitudeKey)) {
            return false;
        }
        TsolicitudeKey other = (TsolicitudeKey) pOther;
        return Objects.equals(csolicitud, other.csolicitud) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csolicitud, fhasta);
    }
}
