// Stand-in entity of the platform: a request held for authorization under a rule, with its message.
package com.torravio.hb.persistence.register;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONAUTORIZACION")
public class Ttransactionauthorization implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtransactionauthorizationKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String cusuario_movimiento;
    private String cestatusautorizacion;
    private java.sql.Clob mensaje;

    public Ttransactionauthorization() {
    }

    public TtransactionauthorizationKey getPk() {
        return pk;
    }

    public void setPk(TtransactionauthorizationKey pPk) {
        this.pk = pPk;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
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

    public java.sql.Clob getMensaje() {
        return mensaje;
    }
}
