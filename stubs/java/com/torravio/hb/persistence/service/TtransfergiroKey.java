// Stand-in entity key of the platform: a draft or transfer, its accounts, amount and status.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtransfergiroKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sgirotransferencia;
    private Timestamp fhasta;

    public TtransfergiroKey() {
    }

    public TtransfergiroKey(Long pSgirotransferencia, Timestamp pFhasta) {
        this.sgirotransferencia = pSgirotransferencia;
        this.fhasta = pFhasta;
    }

    public Long getSgirotransferencia() {
        return sgirotransferencia;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtransfergiroKey)) {
            return false;
        }
        TtransfergiroKey other = (TtransfergiroKey) pOther;
        return Objects.equals(sgirotransferencia, other.sgirotransferencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sgirotransferencia, fhasta);
    }
}
