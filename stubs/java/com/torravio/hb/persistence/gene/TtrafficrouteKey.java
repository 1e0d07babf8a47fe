// Stand-in entity key of the platform: a bank's transit route.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtrafficrouteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rutatransito;
    private Timestamp fhasta;

    public TtrafficrouteKey() {
    }

    public TtrafficrouteKey(String pRutatransito, Timestamp pFhasta) {
        this.rutatransito = pRutatransito;
        this.fhasta = pFhasta;
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtrafficrouteKey)) {
            return false;
        }
        TtrafficrouteKey other = (TtrafficrouteKey) pOther;
        return Objects.equals(rutatransito, other.rutatransito) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rutatransito, fhasta);
    }
}
