// Stand-in entity of the platform: the transaction that confirms or returns checks of a clearing account type.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONTIPOSCUENTACAMARA")
public class Ttransactionclearingaccountype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtransactionclearingaccountypeKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;

    public Ttransactionclearingaccountype() {
    }

    public TtransactionclearingaccountypeKey getPk() {
        return pk;
    }

    public void setPk(TtransactionclearingaccountypeKey pPk) {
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

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }
}
