// Stand-in entity of the platform: an account of any subsystem.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTA")
public class Taccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountKey pk;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cmoneda;
    private String nombrecuenta;
    private String cestatuscuenta;
    private String cusuario_oficialcuenta;
    private Integer csucursal;
    private Integer coficina;
    private Integer cpersona_cliente;
    private String ctipobanca;
    private Date fapertura;
    private Date freapertura;
    private String ctarifario;
    private String ctarifariotasa;
    private String cuentainterbancaria;
    private String ccondicionoperativa;
    private String exoneradoimpuesto;
    private Integer cmotivoestatuscuenta;
    private Date fcancelacion;
    private String cusuario_modificacion;
    private String numeromensaje;
    private Integer versioncontrol;
    private String cusuario_ingreso;
    private Timestamp fdesde;
    private String cuentaanterior;
    private Integer nivelseguridad;
    private String cclasificacioncontable;
    private String cagrupacioncontable;
    private Integer csucursal_apertura;
    private Integer coficina_apertura;
    private String ctiposegmento;
    private Date ftopecondicionoperativa;
    private String cgrupobalance;

    public Taccount() {
    }

    public Taccount(TaccountKey pPk, Timestamp pFdesde, String pCuentainterbancaria, String pCuentaanterior) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.cuentainterbancaria = pCuentainterbancaria;
        this.cuentaanterior = pCuentaanterior;
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pPk) {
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

    public String getNombrecuenta() {
        return nombrecuenta;
    }

    public void setNombrecuenta(String pNombrecuenta) {
        this.nombrecuenta = pNombrecuenta;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String pCestatuscuenta) {
        this.cestatuscuenta = pCestatuscuenta;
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

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer pCpersona_cliente) {
        this.cpersona_cliente = pCpersona_cliente;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String pCtipobanca) {
        this.ctipobanca = pCtipobanca;
    }

    public Date getFapertura() {
        return fapertura;
    }

    public void setFapertura(Date pFapertura) {
        this.fapertura = pFapertura;
    }

    public Date getFreapertura() {
        return freapertura;
    }

    public void setFreapertura(Date pFreapertura) {
        this.freapertura = pFreapertura;
    }

    public String getCtarifario() {
        return ctarifario;
    }

    public String getCtarifariotasa() {
        return ctarifariotasa;
    }

    public void setCtarifariotasa(String pCtarifariotasa) {
        this.ctarifariotasa = pCtarifariotasa;
    }

    public String getCuentainterbancaria() {
        return cuentainterbancaria;
    }

    public void setCuentainterbancaria(String pCuentainterbancaria) {
        this.cuentainterbancaria = pCuentainterbancaria;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String pCcondicionoperativa) {
        this.ccondicionoperativa = pCcondicionoperativa;
    }

    public String getExoneradoimpuesto() {
        return exoneradoimpuesto;
    }

    public void setExoneradoimpuesto(String pExoneradoimpuesto) {
        this.exoneradoimpuesto = pExoneradoimpuesto;
    }

    public Integer getCmotivoestatuscuenta() {
        return cmotivoestatuscuenta;
    }

    public void setCmotivoestatuscuenta(Integer pCmotivoestatuscuenta) {
        this.cmotivoestatuscuenta = pCmotivoestatuscuenta;
    }

    public void setFcancelacion(Date pFcancelacion) {
        this.fcancelacion = pFcancelacion;
    }

    public String getCusuario_oficialcuenta() {
        return cusuario_oficialcuenta;
    }

    public void setCusuario_oficialcuenta(String pCusuario_oficialcuenta) {
        this.cusuario_oficialcuenta = pCusuario_oficialcuenta;
    }

    public void setCusuario_modificacion(String pCusuario_modificacion) {
        this.cusuario_modificacion = pCusuario_modificacion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    public String getCuentaanterior() {
        return cuentaanterior;
    }

    public void setNivelseguridad(Integer pNivelseguridad) {
        this.nivelseguridad = pNivelseguridad;
    }

    public void setCclasificacioncontable(String pCclasificacioncontable) {
        this.cclasificacioncontable = pCclasificacioncontable;
    }

    public void setCagrupacioncontable(String pCagrupacioncontable) {
        this.cagrupacioncontable = pCagrupacioncontable;
    }

    public void setCsucursal_apertura(Integer pCsucursal_apertura) {
        this.csucursal_apertura = pCsucursal_apertura;
    }

    public void setCoficina_apertura(Integer pCoficina_apertura) {
        this.coficina_apertura = pCoficina_apertura;
    }

    public void setCtiposegmento(String pCtiposegmento) {
        this.ctiposegmento = pCtiposegmento;
    }

    public void setFtopecondicionoperativa(Date pFtopecondicionoperativa) {
        this.ftopecondicionoperativa = pFtopecondicionoperativa;
    }

    public Integer getCsucursal_apertura() {
        return csucursal_apertura;
    }

    public Integer getCoficina_apertura() {
        return coficina_apertura;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public Integer getNivelseguridad() {
        return nivelseguridad;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public String getCagrupacioncontable() {
        return cagrupacioncontable;
    }

    public String getCtiposegmento() {
        return ctiposegmento;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
    }
}
