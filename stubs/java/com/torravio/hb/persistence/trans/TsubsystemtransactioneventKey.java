// Stand-in entity key of the platform: the transaction a subsystem posts for an event.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubsystemtransactioneventKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cevento;
    private String csubsistema;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TsubsystemtransactioneventKey() {
    }

    public TsubsystemtransactioneventKey(String pCevento, String pCsubsistema, Integer pCpersona_compania, Timestamp pFhasta) {
        this.cevento = pCevento;
        this.csubsistema = pCsubsistema;
        this.cpersona_compania = pCpersona_compania;
        this.fhasta = pFhasta;
    }

    public String getCevento() {
        return cevento;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsubsystemtransactioneventKey)) {
            return false;
        }
        TsubsystemtransactioneventKey other = (TsubsystemtransactioneventKey) pOther;
        return Objects.equals(cevento, other.cevento) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cevento, csubsistema, cpersona_compania, fhasta);
    }
}
