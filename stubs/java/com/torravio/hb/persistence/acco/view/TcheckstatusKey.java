// Stand-in entity key of the platform: a check status by language.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcheckstatusKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cestatuscheque;
    private String cidioma;
    private Timestamp fhasta;

    public TcheckstatusKey() {
    }

    public TcheckstatusKey(String pCestatuscheque, String pCidioma, Timestamp pFhasta) {
        this.cestatuscheque = pCestatuscheque;
        this.cidioma = pCidioma;
        this.fhasta = pFhasta;
    }

    public String getCestatuscheque() {
        return cestatuscheque;
    }

    public void setCestatuscheque(String pCestatuscheque) {
        this.cestatuscheque = pCestatuscheque;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcheckstatusKey)) {
            return false;
        }
        TcheckstatusKey other = (TcheckstatusKey) pOther;
        return Objects.equals(cestatuscheque, other.cestatuscheque) && Objects.equals(cidioma, other.cidioma) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cestatuscheque, cidioma, fhasta);
    }
}
