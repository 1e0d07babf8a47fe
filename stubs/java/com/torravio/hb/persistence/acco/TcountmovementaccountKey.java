// Stand-in entity key of the platform: the debits and credits an account made with one transaction in a cut period.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcountmovementaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Date fcalculohasta;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer cpersona_compania;
    private Integer cfrecuencia;

    public TcountmovementaccountKey() {
    }

    public TcountmovementaccountKey(String pCcuenta, Date pFcalculohasta, String pCsubsistema_transaccion, String pCtransaccion, String pVersiontransaccion, Integer pCpersona_compania, Integer pCfrecuencia) {
        this.ccuenta = pCcuenta;
        this.fcalculohasta = pFcalculohasta;
        this.csubsistema_transaccion = pCsubsistema_transaccion;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.cpersona_compania = pCpersona_compania;
        this.cfrecuencia = pCfrecuencia;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Date getFcalculohasta() {
        return fcalculohasta;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcountmovementaccountKey)) {
            return false;
        }
        TcountmovementaccountKey other = (TcountmovementaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fcalculohasta, other.fcalculohasta) && Objects.equals(csubsistema_transaccion, other.csubsistema_transaccion) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(cfrecuencia, other.cfrecuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fcalculohasta, csubsistema_transaccion, ctransaccion, versiontransaccion, cpersona_compania, cfrecuencia);
    }
}
