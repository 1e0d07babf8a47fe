// Stand-in entity of the platform: a balance of one category of an account.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOS")
public class Tbalance implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbalanceKey pk;
    private BigDecimal saldomonedacuenta;
    private BigDecimal saldomonedaoficial;
    private String ctiposaldocategoria;
    private String cestatuscuenta;
    private String csubsistema;
    private String cgrupoproducto;
    private Integer cpersona_cliente;
    private Timestamp fdesde;
    private Date fcontabledesde;
    private Date fcontablehasta;
    private Date finicio;
    private Date fvencimiento;
    private Date fproximopago;
    private BigDecimal valorproximopago;
    private BigDecimal provisiondia;
    private BigDecimal provisiondiariamora;
    private BigDecimal tasadia;
    private BigDecimal ajusteinteres;
    private BigDecimal montodescargaprovision;
    private BigDecimal saldoplanilla;
    private String codigocontable;
    private String cclasificacioncontable;
    private String cestadooperacion;
    private String codigoplazo;
    private String principal;
    /** The key's currency, as HQL names it on the balance itself (tb.cmoneda_cuenta). */
    @Column(name = "CMONEDA_CUENTA", insertable = false, updatable = false)
    private String cmoneda_cuenta;

    public Tbalance() {
    }

    public TbalanceKey getPk() {
        return pk;
    }

    public void setPk(TbalanceKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getSaldomonedacuenta() {
        return saldomonedacuenta;
    }

    public void setSaldomonedacuenta(BigDecimal pSaldomonedacuenta) {
        this.saldomonedacuenta = pSaldomonedacuenta;
    }

    public BigDecimal getSaldomonedaoficial() {
        return saldomonedaoficial;
    }

    public void setSaldomonedaoficial(BigDecimal pSaldomonedaoficial) {
        this.saldomonedaoficial = pSaldomonedaoficial;
    }

    public String getCtiposaldocategoria() {
        return ctiposaldocategoria;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String pCestatuscuenta) {
        this.cestatuscuenta = pCestatuscuenta;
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

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer pCpersona_cliente) {
        this.cpersona_cliente = pCpersona_cliente;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public Date getFcontabledesde() {
        return fcontabledesde;
    }

    public void setFcontabledesde(Date pFcontabledesde) {
        this.fcontabledesde = pFcontabledesde;
    }

    public Date getFcontablehasta() {
        return fcontablehasta;
    }

    public void setFcontablehasta(Date pFcontablehasta) {
        this.fcontablehasta = pFcontablehasta;
    }

    public Date getFinicio() {
        return finicio;
    }

    public void setFinicio(Date pFinicio) {
        this.finicio = pFinicio;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date pFvencimiento) {
        this.fvencimiento = pFvencimiento;
    }

    public Date getFproximopago() {
        return fproximopago;
    }

    public void setFproximopago(Date pFproximopago) {
        this.fproximopago = pFproximopago;
    }

    public BigDecimal getValorproximopago() {
        return valorproximopago;
    }

    public void setValorproximopago(BigDecimal pValorproximopago) {
        this.valorproximopago = pValorproximopago;
    }

    public BigDecimal getProvisiondia() {
        return provisiondia;
    }

    public void setProvisiondia(BigDecimal pProvisiondia) {
        this.provisiondia = pProvisiondia;
    }

    public BigDecimal getProvisiondiariamora() {
        return provisiondiariamora;
    }

    public void setProvisiondiariamora(BigDecimal pProvisiondiariamora) {
        this.provisiondiariamora = pProvisiondiariamora;
    }

    public BigDecimal getTasadia() {
        return tasadia;
    }

    public void setTasadia(BigDecimal pTasadia) {
        this.tasadia = pTasadia;
    }

    public BigDecimal getAjusteinteres() {
        return ajusteinteres;
    }

    public BigDecimal getMontodescargaprovision() {
        return montodescargaprovision;
    }

    public BigDecimal getSaldoplanilla() {
        return saldoplanilla;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String pCodigocontable) {
        this.codigocontable = pCodigocontable;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    public void setCclasificacioncontable(String pCclasificacioncontable) {
        this.cclasificacioncontable = pCclasificacioncontable;
    }

    public String getCestadooperacion() {
        return cestadooperacion;
    }

    public String getCodigoplazo() {
        return codigoplazo;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String pPrincipal) {
        this.principal = pPrincipal;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Tbalance copy = (Tbalance) super.clone();
            copy.pk = pk == null ? null : new TbalanceKey(pk.getCcuenta(),
                    pk.getCpersona_compania(),
                    pk.getCategoria(),
                    pk.getCgrupobalance(),
                    pk.getSubcuenta(),
                    pk.getSbalance(),
                    pk.getCsucursal(),
                    pk.getCoficina(),
                    pk.getCmoneda_cuenta(),
                    pk.getFhasta());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
