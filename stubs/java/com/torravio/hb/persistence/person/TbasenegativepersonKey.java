// Stand-in entity key of the platform: an identification on the negative base of persons the bank refuses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbasenegativepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identificacion;
    private Timestamp fhasta;

    public TbasenegativepersonKey() {
    }

    public TbasenegativepersonKey(String pIdentificacion, Timestamp pFhasta) {
        this.identificacion = pIdentificacion;
        this.fhasta = pFhasta;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String pIdentificacion) {
        this.identificacion = pIdentificacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TbasenegativepersonKey)) {
            return false;
        }
        TbasenegativepersonKey other = (TbasenegativepersonKey) pOther;
        return Objects.equals(identificacion, other.identificacion) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identificacion, fhasta);
    }
}
