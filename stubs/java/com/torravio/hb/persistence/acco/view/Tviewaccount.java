// Stand-in entity of the platform: a demand-deposit account's own data.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTA")
public class Tviewaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountKey pk;
    private Timestamp fdesde;
    private Integer coficina_retencion;
    private Integer csucursal_retencion;
    private Date fvencimiento;
    private String capitalizaencorte;
    private Integer cfrecuencia_corte;
    private Integer diacorte;
    private Integer diasparacapitalizacion;
    private String cbasecalculoactiva;
    private String cbasecalculopasiva;
    private Integer cordenutilizacionfondos;
    private BigDecimal depositoinicial;
    private String retenerestadocuenta;
    private String ctipoestadocuenta;
    private String cusuario_ingreso;
    private String estadocuenta;
    private String sobrecheques;
    private String sobregirocontratado;
    private String sobregiroocasional;
    private BigDecimal depositoinicialtransferencias;
    private String ctipochequera;
    private Date fmatriculacion;
    private BigDecimal montocupon;
    private Integer plazo;
    private Integer asignaciones;
    private String primernombreenchequera;
    private String segundonombreenchequera;
    private BigDecimal saldominimo;
    private String transaccional;
    private String cusuario_modificacion;
    private String liberavencimiento;

    public Tviewaccount() {
    }

    public Tviewaccount(TviewaccountKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TviewaccountKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date pFvencimiento) {
        this.fvencimiento = pFvencimiento;
    }

    public String getCapitalizaencorte() {
        return capitalizaencorte;
    }

    public void setCapitalizaencorte(String pCapitalizaencorte) {
        this.capitalizaencorte = pCapitalizaencorte;
    }

    public Integer getCfrecuencia_corte() {
        return cfrecuencia_corte;
    }

    public void setCfrecuencia_corte(Integer pCfrecuencia_corte) {
        this.cfrecuencia_corte = pCfrecuencia_corte;
    }

    public Integer getDiacorte() {
        return diacorte;
    }

    public void setDiacorte(Integer pDiacorte) {
        this.diacorte = pDiacorte;
    }

    public Integer getDiasparacapitalizacion() {
        return diasparacapitalizacion;
    }

    public void setDiasparacapitalizacion(Integer pDiasparacapitalizacion) {
        this.diasparacapitalizacion = pDiasparacapitalizacion;
    }

    public String getCbasecalculoactiva() {
        return cbasecalculoactiva;
    }

    public void setCbasecalculoactiva(String pCbasecalculoactiva) {
        this.cbasecalculoactiva = pCbasecalculoactiva;
    }

    public String getCbasecalculopasiva() {
        return cbasecalculopasiva;
    }

    public void setCbasecalculopasiva(String pCbasecalculopasiva) {
        this.cbasecalculopasiva = pCbasecalculopasiva;
    }

    public Integer getCordenutilizacionfondos() {
        return cordenutilizacionfondos;
    }

    public void setCordenutilizacionfondos(Integer pCordenutilizacionfondos) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
    }

    public BigDecimal getDepositoinicial() {
        return depositoinicial;
    }

    public void setDepositoinicial(BigDecimal pDepositoinicial) {
        this.depositoinicial = pDepositoinicial;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer pPlazo) {
        this.plazo = pPlazo;
    }

    public void setRetenerestadocuenta(String pRetenerestadocuenta) {
        this.retenerestadocuenta = pRetenerestadocuenta;
    }

    public void setCtipoestadocuenta(String pCtipoestadocuenta) {
        this.ctipoestadocuenta = pCtipoestadocuenta;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    /** "1" when the account gets statements. */
    public String getEstadocuenta() {
        return estadocuenta;
    }

    public void setEstadocuenta(String pEstadocuenta) {
        this.estadocuenta = pEstadocuenta;
    }

    public void setSobrecheques(String pSobrecheques) {
        this.sobrecheques = pSobrecheques;
    }

    public void setSobregirocontratado(String pSobregirocontratado) {
        this.sobregirocontratado = pSobregirocontratado;
    }

    public void setSobregiroocasional(String pSobregiroocasional) {
        this.sobregiroocasional = pSobregiroocasional;
    }

    public void setDepositoinicialtransferencias(BigDecimal pDepositoinicialtransferencias) {
        this.depositoinicialtransferencias = pDepositoinicialtransferencias;
    }

    public void setCtipochequera(String pCtipochequera) {
        this.ctipochequera = pCtipochequera;
    }

    public void setFmatriculacion(Date pFmatriculacion) {
        this.fmatriculacion = pFmatriculacion;
    }

    public void setMontocupon(BigDecimal pMontocupon) {
        this.montocupon = pMontocupon;
    }

    public void setAsignaciones(Integer pAsignaciones) {
        this.asignaciones = pAsignaciones;
    }

    public String getPrimernombreenchequera() {
        return primernombreenchequera;
    }

    public void setPrimernombreenchequera(String pPrimernombreenchequera) {
        this.primernombreenchequera = pPrimernombreenchequera;
    }

    public String getSegundonombreenchequera() {
        return segundonombreenchequera;
    }

    public void setSegundonombreenchequera(String pSegundonombreenchequera) {
        this.segundonombreenchequera = pSegundonombreenchequera;
    }

    public void setSaldominimo(BigDecimal pSaldominimo) {
        this.saldominimo = pSaldominimo;
    }

    public String getTransaccional() {
        return transaccional;
    }

    public void setTransaccional(String pTransaccional) {
        this.transaccional = pTransaccional;
    }

    public Object cloneMe() {
        try {
            Tviewaccount copy = (Tviewaccount) super.clone();
            copy.pk = new TviewaccountKey(pk.getCcuenta(), pk.getFhasta(), pk.getCpersona_compania());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public BigDecimal getMontocupon() {
        return montocupon;
    }

    public Integer getAsignaciones() {
        return asignaciones;
    }

    public void setCusuario_modificacion(String pCusuario_modificacion) {
        this.cusuario_modificacion = pCusuario_modificacion;
    }

    public void setLiberavencimiento(String pLiberavencimiento) {
        this.liberavencimiento = pLiberavencimiento;
    }

    public Integer getCoficina_retencion() {
        return coficina_retencion;
    }

    public void setCoficina_retencion(Integer pCoficina_retencion) {
        this.coficina_retencion = pCoficina_retencion;
    }

    public Integer getCsucursal_retencion() {
        return csucursal_retencion;
    }

    public void setCsucursal_retencion(Integer pCsucursal_retencion) {
        this.csucursal_retencion = pCsucursal_retencion;
    }
}
