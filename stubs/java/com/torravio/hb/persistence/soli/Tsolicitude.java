// Stand-in entity of the platform: an application for a product, an account-opening request among them.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Date;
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
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cestatussolicitud;
    private Date fsolicitud;
    private String ccuenta;
    private String cmoneda;
    private Integer cpersona_cliente;
    private String cusuario_ingreso;
    private Timestamp fdesde;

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

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String pCgrupoproducto) {
        this.cgrupoproducto = pCgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String pCproducto) {
        this.cproducto = pCproducto;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer pCpersona_cliente) {
        this.cpersona_cliente = pCpersona_cliente;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }
}
