// Stand-in entity key of the platform: an authorized draft or transfer.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TautorizertransferdraftKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sgirotransferenciaautorizado;
    private Timestamp fhasta;

    public TautorizertransferdraftKey() {
    }

    public TautorizertransferdraftKey(Long pSgirotransferenciaautorizado, Timestamp pFhasta) {
        this.sgirotransferenciaautorizado = pSgirotransferenciaautorizado;
        this.fhasta = pFhasta;
    }

    public Long getSgirotransferenciaautorizado() {
        return sgirotransferenciaautorizado;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TautorizertransferdraftKey)) {
            return false;
        }
        TautorizertransferdraftKey other = (TautorizertransferdraftKey) pOther;
        return Objects.equals(sgirotransferenciaautorizado, other.sgirotransferenciaautorizado) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sgirotransferenciaautorizado, fhasta);
    }
}
