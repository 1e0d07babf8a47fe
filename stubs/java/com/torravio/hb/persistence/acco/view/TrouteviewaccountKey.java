// Stand-in entity key of the platform: a debit that an account could not cover, routed to an officer.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrouteviewaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date fcontable;
    private String ccuenta_debito;
    private Integer cpersona_compania;

    public TrouteviewaccountKey() {
    }

    public TrouteviewaccountKey(Date pFcontable, String pCcuenta_debito, Integer pCpersona_compania) {
        this.fcontable = pFcontable;
        this.ccuenta_debito = pCcuenta_debito;
        this.cpersona_compania = pCpersona_compania;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String pCcuenta_debito) {
        this.ccuenta_debito = pCcuenta_debito;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TrouteviewaccountKey)) {
            return false;
        }
        TrouteviewaccountKey other = (TrouteviewaccountKey) pOther;
        return Objects.equals(fcontable, other.fcontable) && Objects.equals(ccuenta_debito, other.ccuenta_debito) && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fcontable, ccuenta_debito, cpersona_compania);
    }
}
