// Stand-in entity key of the platform: a status of the applications of a subsystem.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolicitudestatusKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String cestatussolicitud;
    private Timestamp fhasta;

    public TsolicitudestatusKey() {
    }

    public TsolicitudestatusKey(String pCsubsistema, String pCestatussolicitud, Timestamp pFhasta) {
        this.csubsistema = pCsubsistema;
        this.cestatussolicitud = pCestatussolicitud;
        this.fhasta = pFhasta;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsolicitudestatusKey)) {
            return false;
        }
        TsolicitudestatusKey other = (TsolicitudestatusKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cestatussolicitud, other.cestatussolicitud) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, cestatussolicitud, fhasta);
    }
}
