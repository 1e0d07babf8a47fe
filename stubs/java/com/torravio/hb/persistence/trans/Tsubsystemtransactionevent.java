// Stand-in entity of the platform: the transaction a subsystem posts for an event.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONEVENTOS")
public class Tsubsystemtransactionevent implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubsystemtransactioneventKey pk;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;

    public Tsubsystemtransactionevent() {
    }

    public TsubsystemtransactioneventKey getPk() {
        return pk;
    }

    public void setPk(TsubsystemtransactioneventKey pPk) {
        this.pk = pPk;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
        this.csubsistema_transaccion = pCsubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }
}
