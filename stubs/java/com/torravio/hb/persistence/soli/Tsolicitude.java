// Stand-in entity of the platform: an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUD")
public class Tsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolicitudeKey pk;
    private String ccuenta;
    private String csubsistema;

    public Tsolicitude() {
    }

    public Tsolicitude(TsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public TsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }
}
