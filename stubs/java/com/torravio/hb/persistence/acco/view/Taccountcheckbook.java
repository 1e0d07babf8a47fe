// Stand-in entity of the platform: a checkbook of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUERAS")
public class Taccountcheckbook implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountcheckbookKey pk;
    private Timestamp fdesde;
    private String cmodelochequera;
    private String ctipochequera;
    private Integer primercheque;
    private Integer ultimocheque;
    private String cestatuschequera;
    private Integer csucursal;
    private Integer coficina;
    private String cusuario;
    private String ccanal;
    private String talon;
    private Integer csucursal_retiro;
    private Integer coficina_retiro;
    private String numeromensaje;
    private Integer cpersona_imprenta;
    private Timestamp ftransaccion;
    private String identificacion;
    private String ctipoidentificacion;
    private String nombrepersona;
    private Date fentregacliente;
    private Date fenvioimpresion;

    public Taccountcheckbook() {
    }

    public Taccountcheckbook(TaccountcheckbookKey pPk, Timestamp pFdesde, String pCmodelochequera, String pCtipochequera, Integer pPrimercheque, Integer pUltimocheque, String pCestatuschequera) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.cmodelochequera = pCmodelochequera;
        this.ctipochequera = pCtipochequera;
        this.primercheque = pPrimercheque;
        this.ultimocheque = pUltimocheque;
        this.cestatuschequera = pCestatuschequera;
    }

    public TaccountcheckbookKey getPk() {
        return pk;
    }

    public void setPk(TaccountcheckbookKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getCmodelochequera() {
        return cmodelochequera;
    }

    public void setCmodelochequera(String pCmodelochequera) {
        this.cmodelochequera = pCmodelochequera;
    }

    public String getCtipochequera() {
        return ctipochequera;
    }

    public void setCtipochequera(String pCtipochequera) {
        this.ctipochequera = pCtipochequera;
    }

    public Integer getPrimercheque() {
        return primercheque;
    }

    public void setPrimercheque(Integer pPrimercheque) {
        this.primercheque = pPrimercheque;
    }

    public Integer getUltimocheque() {
        return ultimocheque;
    }

    public void setUltimocheque(Integer pUltimocheque) {
        this.ultimocheque = pUltimocheque;
    }

    public String getCestatuschequera() {
        return cestatuschequera;
    }

    public void setCestatuschequera(String pCestatuschequera) {
        this.cestatuschequera = pCestatuschequera;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public void setCcanal(String pCcanal) {
        this.ccanal = pCcanal;
    }

    public String getTalon() {
        return talon;
    }

    public void setTalon(String pTalon) {
        this.talon = pTalon;
    }

    public void setCsucursal_retiro(Integer pCsucursal_retiro) {
        this.csucursal_retiro = pCsucursal_retiro;
    }

    public Integer getCoficina_retiro() {
        return coficina_retiro;
    }

    public void setCoficina_retiro(Integer pCoficina_retiro) {
        this.coficina_retiro = pCoficina_retiro;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public void setCpersona_imprenta(Integer pCpersona_imprenta) {
        this.cpersona_imprenta = pCpersona_imprenta;
    }

    public void setFtransaccion(Timestamp pFtransaccion) {
        this.ftransaccion = pFtransaccion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String pIdentificacion) {
        this.identificacion = pIdentificacion;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String pCtipoidentificacion) {
        this.ctipoidentificacion = pCtipoidentificacion;
    }

    public void setNombrepersona(String pNombrepersona) {
        this.nombrepersona = pNombrepersona;
    }

    public Date getFentregacliente() {
        return fentregacliente;
    }

    public Date getFenvioimpresion() {
        return fenvioimpresion;
    }

    public void setFenvioimpresion(Date pFenvioimpresion) {
        this.fenvioimpresion = pFenvioimpresion;
    }
}
