// Stand-in entity key of the platform: a system parameter of a company.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsystemparametercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    private Timestamp fhasta;

    public TsystemparametercompanyKey() {
    }

    public TsystemparametercompanyKey(Integer pCpersona_compania, String pCparametrosistema, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.cparametrosistema = pCparametrosistema;
        this.fhasta = pFhasta;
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
        if (!(pOther instanceof TsystemparametercompanyKey)) {
            return false;
        }
        TsystemparametercompanyKey other = (TsystemparametercompanyKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cparametrosistema, other.cparametrosistema) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cparametrosistema, fhasta);
    }
}
