// Stand-in entity of the platform: an account registered as the credit of an account's transfers, with its daily maximum.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASGIROSTRANSFERENCIAS")
public class Taccounttransferdraft implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccounttransferdraftKey pk;
    private Timestamp fdesde;
    private Date fingreso;
    private BigDecimal montomaximo;
    private String ccuenta_credito;
    private String cuentabancobeneficiario;
    private Integer cpersona_bancobeneficiario;
    private String identificacionbeneficiario;
    private String nombrebeneficiario;
    private String ctipocuentaordenpago;
    private String cusuario;

    public Taccounttransferdraft() {
    }

    public Taccounttransferdraft(TaccounttransferdraftKey pPk, Timestamp pFdesde, Date pFingreso, BigDecimal pMontomaximo) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.fingreso = pFingreso;
        this.montomaximo = pMontomaximo;
    }

    public TaccounttransferdraftKey getPk() {
        return pk;
    }

    public void setPk(TaccounttransferdraftKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setFingreso(Date pFingreso) {
        this.fingreso = pFingreso;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String pCcuenta_credito) {
        this.ccuenta_credito = pCcuenta_credito;
    }

    public void setCuentabancobeneficiario(String pCuentabancobeneficiario) {
        this.cuentabancobeneficiario = pCuentabancobeneficiario;
    }

    public void setCpersona_bancobeneficiario(Integer pCpersona_bancobeneficiario) {
        this.cpersona_bancobeneficiario = pCpersona_bancobeneficiario;
    }

    public String getIdentificacionbeneficiario() {
        return identificacionbeneficiario;
    }

    public void setIdentificacionbeneficiario(String pIdentificacionbeneficiario) {
        this.identificacionbeneficiario = pIdentificacionbeneficiario;
    }

    public String getNombrebeneficiario() {
        return nombrebeneficiario;
    }

    public void setNombrebeneficiario(String pNombrebeneficiario) {
        this.nombrebeneficiario = pNombrebeneficiario;
    }

    public void setCtipocuentaordenpago(String pCtipocuentaordenpago) {
        this.ctipocuentaordenpago = pCtipocuentaordenpago;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }
}
