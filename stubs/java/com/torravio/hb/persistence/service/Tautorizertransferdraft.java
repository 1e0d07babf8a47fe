// Stand-in entity of the platform: an authorized draft or transfer.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGIROSTRANSFERENCIASAUTORIZADO")
public class Tautorizertransferdraft implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TautorizertransferdraftKey pk;
    private Timestamp fdesde;
    private String estatusgirotransferencia;
    private BigDecimal monto;
    private String ccuenta_debito;
    private String ccuenta_credito;
    private String cuentabanconebeficiario;
    private String cusuario;
    private String numeromensaje;

    public Tautorizertransferdraft() {
    }

    public TautorizertransferdraftKey getPk() {
        return pk;
    }

    public void setPk(TautorizertransferdraftKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getEstatusgirotransferencia() {
        return estatusgirotransferencia;
    }

    public void setEstatusgirotransferencia(String pEstatusgirotransferencia) {
        this.estatusgirotransferencia = pEstatusgirotransferencia;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String pCcuenta_debito) {
        this.ccuenta_debito = pCcuenta_debito;
    }

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String pCcuenta_credito) {
        this.ccuenta_credito = pCcuenta_credito;
    }

    public String getCuentabanconebeficiario() {
        return cuentabanconebeficiario;
    }

    public void setCuentabanconebeficiario(String pCuentabanconebeficiario) {
        this.cuentabanconebeficiario = pCuentabanconebeficiario;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }
}
