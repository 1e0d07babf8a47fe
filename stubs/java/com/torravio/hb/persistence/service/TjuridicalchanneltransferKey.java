// Stand-in entity key of the platform: the bank code under which a company orders its transfers.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TjuridicalchanneltransferKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;
    private String codigobanco;

    public TjuridicalchanneltransferKey() {
    }

    public TjuridicalchanneltransferKey(Integer pCpersona, Timestamp pFhasta, String pCodigobanco) {
        this.cpersona = pCpersona;
        this.fhasta = pFhasta;
        this.codigobanco = pCodigobanco;
    }

    public String getCodigobanco() {
        return codigobanco;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TjuridicalchanneltransferKey)) {
            return false;
        }
        TjuridicalchanneltransferKey other = (TjuridicalchanneltransferKey) pOther;
        return Objects.equals(cpersona, other.cpersona) && Objects.equals(fhasta, other.fhasta) && Objects.equals(codigobanco, other.codigobanco);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta, codigobanco);
    }
}
