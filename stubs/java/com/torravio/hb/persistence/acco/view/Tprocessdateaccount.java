// Stand-in entity of the platform: the process dates of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAFECHASPROCESO")
public class Tprocessdateaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprocessdateaccountKey pk;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private Integer csucursal;
    private Date fcorte;
    private Date fcapitalizacion;
    private Date fcapitalizaprogramado;
    private Date fultimomovimiento;
    private Date finmovilizacion;
    private String registrasobregiro;
    private String registrasaldominimo;
    private Integer numeropagosvencidos;

    public Tprocessdateaccount() {
    }

    public Tprocessdateaccount(TprocessdateaccountKey pPk) {
        this.pk = pPk;
    }

    public TprocessdateaccountKey getPk() {
        return pk;
    }

    public void setPk(TprocessdateaccountKey pPk) {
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

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Date getFcorte() {
        return fcorte;
    }

    public void setFcorte(Date pFcorte) {
        this.fcorte = pFcorte;
    }

    public Date getFcapitalizacion() {
        return fcapitalizacion;
    }

    public void setFcapitalizacion(Date pFcapitalizacion) {
        this.fcapitalizacion = pFcapitalizacion;
    }

    public Date getFcapitalizaprogramado() {
        return fcapitalizaprogramado;
    }

    public void setFcapitalizaprogramado(Date pFcapitalizaprogramado) {
        this.fcapitalizaprogramado = pFcapitalizaprogramado;
    }

    public Date getFultimomovimiento() {
        return fultimomovimiento;
    }

    public void setFultimomovimiento(Date pFultimomovimiento) {
        this.fultimomovimiento = pFultimomovimiento;
    }

    public Date getFinmovilizacion() {
        return finmovilizacion;
    }

    public void setFinmovilizacion(Date pFinmovilizacion) {
        this.finmovilizacion = pFinmovilizacion;
    }

    public String getRegistrasobregiro() {
        return registrasobregiro;
    }

    public void setRegistrasobregiro(String pRegistrasobregiro) {
        this.registrasobregiro = pRegistrasobregiro;
    }

    public String getRegistrasaldominimo() {
        return registrasaldominimo;
    }

    public void setRegistrasaldominimo(String pRegistrasaldominimo) {
        this.registrasaldominimo = pRegistrasaldominimo;
    }

    public Integer getNumeropagosvencidos() {
        return numeropagosvencidos;
    }

    public void setNumeropagosvencidos(Integer pNumeropagosvencidos) {
        this.numeropagosvencidos = pNumeropagosvencidos;
    }
}
