// Stand-in entity of the platform: a voucher of the tax withheld from the interest an account was paid.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACOMPROBANTESRETENCION")
public class Taccountholdbackvoucher implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountholdbackvoucherKey pk;
    private Timestamp fdesde;
    private BigDecimal valorcapital;
    private BigDecimal valorinteres;
    private BigDecimal porcentajeretencion;
    private BigDecimal valorretenido;
    private String cmoneda;
    private Integer csucursal;
    private String cconceptoretencionfuente;
    private String ctipodocumentofacturacion;
    private String anulada;
    private String cpuntotrabajo;
    private Date frealemision;
    private String numeroautorizacion;
    private String numerocomprobante;
    private Long numeroserie;

    public Taccountholdbackvoucher() {
    }

    public Taccountholdbackvoucher(TaccountholdbackvoucherKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TaccountholdbackvoucherKey getPk() {
        return pk;
    }

    public void setPk(TaccountholdbackvoucherKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setValorcapital(BigDecimal pValorcapital) {
        this.valorcapital = pValorcapital;
    }

    public void setValorinteres(BigDecimal pValorinteres) {
        this.valorinteres = pValorinteres;
    }

    public void setPorcentajeretencion(BigDecimal pPorcentajeretencion) {
        this.porcentajeretencion = pPorcentajeretencion;
    }

    public void setValorretenido(BigDecimal pValorretenido) {
        this.valorretenido = pValorretenido;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public void setCconceptoretencionfuente(String pCconceptoretencionfuente) {
        this.cconceptoretencionfuente = pCconceptoretencionfuente;
    }

    public String getCtipodocumentofacturacion() {
        return ctipodocumentofacturacion;
    }

    public void setCtipodocumentofacturacion(String pCtipodocumentofacturacion) {
        this.ctipodocumentofacturacion = pCtipodocumentofacturacion;
    }

    public void setAnulada(String pAnulada) {
        this.anulada = pAnulada;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String pCpuntotrabajo) {
        this.cpuntotrabajo = pCpuntotrabajo;
    }

    public void setFrealemision(Date pFrealemision) {
        this.frealemision = pFrealemision;
    }

    public String getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public void setNumeroautorizacion(String pNumeroautorizacion) {
        this.numeroautorizacion = pNumeroautorizacion;
    }

    public void setNumerocomprobante(String pNumerocomprobante) {
        this.numerocomprobante = pNumerocomprobante;
    }

    public void setNumeroserie(Long pNumeroserie) {
        this.numeroserie = pNumeroserie;
    }

    /** A copy of this row that shares its key. */
    public Object cloneMe() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
