// Stand-in entity of the platform: a customer, natural or juridical.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONA")
public class Tperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonKey pk;
    private Timestamp fdesde;
    private String ctipopersona;
    private String nombrelegal;
    private String cidioma;
    private String ctipoidentificacion;
    private String identificacion;
    private String cusuario_oficialpersona;
    private Date fingreso;
    private String cactividad;
    private String crazonapertura;
    private String ccategoriatrato;
    private String cresidencia;
    private String cfunciongubernamental;
    private String nombrepreferido;
    private String cpais;
    private String ctipobanca;
    private String ctiposegmento;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private Integer csucursal_ingreso;
    private String cestatuspersona;

    public Tperson() {
    }

    public Tperson(TpersonKey pPk, Timestamp pFdesde, String pCtipopersona, String pNombrelegal, String pCidioma, String pCtipoidentificacion, String pIdentificacion) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.ctipopersona = pCtipopersona;
        this.nombrelegal = pNombrelegal;
        this.cidioma = pCidioma;
        this.ctipoidentificacion = pCtipoidentificacion;
        this.identificacion = pIdentificacion;
    }

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String pCtipopersona) {
        this.ctipopersona = pCtipopersona;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String pNombrelegal) {
        this.nombrelegal = pNombrelegal;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String pCtipoidentificacion) {
        this.ctipoidentificacion = pCtipoidentificacion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String pIdentificacion) {
        this.identificacion = pIdentificacion;
    }

    public String getCusuario_oficialpersona() {
        return cusuario_oficialpersona;
    }

    public void setCusuario_oficialpersona(String pCusuario_oficialpersona) {
        this.cusuario_oficialpersona = pCusuario_oficialpersona;
    }

    public void setFingreso(Date pFingreso) {
        this.fingreso = pFingreso;
    }

    public void setCactividad(String pCactividad) {
        this.cactividad = pCactividad;
    }

    public void setCrazonapertura(String pCrazonapertura) {
        this.crazonapertura = pCrazonapertura;
    }

    public void setCcategoriatrato(String pCcategoriatrato) {
        this.ccategoriatrato = pCcategoriatrato;
    }

    public void setCresidencia(String pCresidencia) {
        this.cresidencia = pCresidencia;
    }

    public void setCfunciongubernamental(String pCfunciongubernamental) {
        this.cfunciongubernamental = pCfunciongubernamental;
    }

    public void setNombrepreferido(String pNombrepreferido) {
        this.nombrepreferido = pNombrepreferido;
    }

    public void setCpais(String pCpais) {
        this.cpais = pCpais;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String pCtipobanca) {
        this.ctipobanca = pCtipobanca;
    }

    public String getCtiposegmento() {
        return ctiposegmento;
    }

    public void setCtiposegmento(String pCtiposegmento) {
        this.ctiposegmento = pCtiposegmento;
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

    public void setCsucursal_ingreso(Integer pCsucursal_ingreso) {
        this.csucursal_ingreso = pCsucursal_ingreso;
    }

    public String getCestatuspersona() {
        return cestatuspersona;
    }

    public void setCestatuspersona(String pCestatuspersona) {
        this.cestatuspersona = pCestatuspersona;
    }
}
