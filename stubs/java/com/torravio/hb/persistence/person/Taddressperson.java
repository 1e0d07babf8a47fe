// Stand-in entity of the platform: an address of a person.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaddresspersonKey pk;
    private Timestamp fdesde;
    private String ctipodireccion;
    private String cpais;
    private String direccionprincipal;
    private String ctipositio;
    private String urbanizacion;
    private String ctipovia;
    private String calle;
    private String ctiponumeral;
    private String numero;
    private String observaciones;
    private String cprovincia;
    private String cciudad;
    private String cbarrio;
    private String departamento;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private String direccion;
    private Date fingreso;

    public Taddressperson() {
    }

    public Taddressperson(TaddresspersonKey pPk, String pCtipodireccion, Timestamp pFdesde, String pCpais, String pDireccionprincipal) {
        this.pk = pPk;
        this.ctipodireccion = pCtipodireccion;
        this.fdesde = pFdesde;
        this.cpais = pCpais;
        this.direccionprincipal = pDireccionprincipal;
    }

    public TaddresspersonKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersonKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setCtipodireccion(String pCtipodireccion) {
        this.ctipodireccion = pCtipodireccion;
    }

    public void setCpais(String pCpais) {
        this.cpais = pCpais;
    }

    public void setDireccionprincipal(String pDireccionprincipal) {
        this.direccionprincipal = pDireccionprincipal;
    }

    public void setCtipositio(String pCtipositio) {
        this.ctipositio = pCtipositio;
    }

    public String getUrbanizacion() {
        return urbanizacion;
    }

    public void setUrbanizacion(String pUrbanizacion) {
        this.urbanizacion = pUrbanizacion;
    }

    public void setCtipovia(String pCtipovia) {
        this.ctipovia = pCtipovia;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String pCalle) {
        this.calle = pCalle;
    }

    public void setCtiponumeral(String pCtiponumeral) {
        this.ctiponumeral = pCtiponumeral;
    }

    public void setNumero(String pNumero) {
        this.numero = pNumero;
    }

    public void setObservaciones(String pObservaciones) {
        this.observaciones = pObservaciones;
    }

    public void setCprovincia(String pCprovincia) {
        this.cprovincia = pCprovincia;
    }

    public void setCciudad(String pCciudad) {
        this.cciudad = pCciudad;
    }

    public void setCbarrio(String pCbarrio) {
        this.cbarrio = pCbarrio;
    }

    public void setDepartamento(String pDepartamento) {
        this.departamento = pDepartamento;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    public void setCusuario_modificacion(String pCusuario_modificacion) {
        this.cusuario_modificacion = pCusuario_modificacion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String pDireccion) {
        this.direccion = pDireccion;
    }

    public void setFingreso(Date pFingreso) {
        this.fingreso = pFingreso;
    }
}
