// Stand-in entity of the platform: one movement that a financial request posted to an account.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.torravio.balance.Movement;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.acco.Taccount;

@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement implements Serializable, Movement {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmovementKey pk;
    private String ccuenta;
    private Integer cpersona_compania;
    private String categoria;
    private String cgrupobalance;
    private Integer rubro;
    private String debitocredito;
    private BigDecimal valormonedacuenta;
    private Date fcontable;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private String ctransaccion_origen;
    private String numeromensaje_reverso;
    @Transient
    private Taccount taccount;
    @Transient
    private Tcategorydetail tcategorydetail;
    private String numerodocumento;
    private String cconcepto;
    private String cmoneda_cuenta;
    private Date fproceso;
    private String codigocontable;
    private String csubsistema;
    private String csubsistema_origen;
    private Integer cpersona_cliente;
    /** The person who made the transaction. */
    private Integer cpersona_transaccion;
    private Integer subcuenta;
    @Transient
    private FinancialRequest financialRequest;
    @Transient
    private ItemRequest itemRequest;
    private Date beginauthorizedoverdrawdate;
    private BigDecimal valorcalculotarifario;
    private BigDecimal valorplanilla;
    private String detalle;
    private Integer csucursal_origen;
    private Integer coficina_origen;

    public Tmovement() {
    }

    /** The account the movement moved, as the posting left it; not a column. */
    public Taccount getTaccount() {
        return taccount;
    }

    public void setTaccount(Taccount pTaccount) {
        this.taccount = pTaccount;
    }

    /** The detail of the movement's balance category, as the posting found it; not a column. */
    public Tcategorydetail getTcategorydetail() {
        return tcategorydetail;
    }

    public void setTcategorydetail(Tcategorydetail pTcategorydetail) {
        this.tcategorydetail = pTcategorydetail;
    }

    public Tmovement(TmovementKey pPk) {
        this.pk = pPk;
    }

    public TmovementKey getPk() {
        return pk;
    }

    public void setPk(TmovementKey pPk) {
        this.pk = pPk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String pDebitocredito) {
        this.debitocredito = pDebitocredito;
    }

    public BigDecimal getValormonedacuenta() {
        return valormonedacuenta;
    }

    public void setValormonedacuenta(BigDecimal pValormonedacuenta) {
        this.valormonedacuenta = pValormonedacuenta;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
        this.csubsistema_transaccion = pCsubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public String getCtransaccion_origen() {
        return ctransaccion_origen;
    }

    public void setCtransaccion_origen(String pCtransaccion_origen) {
        this.ctransaccion_origen = pCtransaccion_origen;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }

    public String getCmoneda_cuenta() {
        return cmoneda_cuenta;
    }

    public void setCmoneda_cuenta(String pCmoneda_cuenta) {
        this.cmoneda_cuenta = pCmoneda_cuenta;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date pFproceso) {
        this.fproceso = pFproceso;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String pCodigocontable) {
        this.codigocontable = pCodigocontable;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCsubsistema_origen() {
        return csubsistema_origen;
    }

    public void setCsubsistema_origen(String pCsubsistema_origen) {
        this.csubsistema_origen = pCsubsistema_origen;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer pCpersona_cliente) {
        this.cpersona_cliente = pCpersona_cliente;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }

    /** The request that posted the movement; not a column. */
    public FinancialRequest getFinancialRequest() {
        return financialRequest;
    }

    public void setFinancialRequest(FinancialRequest pFinancialRequest) {
        this.financialRequest = pFinancialRequest;
    }

    /** The item of the request that posted the movement; not a column. */
    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest pItemRequest) {
        this.itemRequest = pItemRequest;
    }

    /** The date an authorized overdraft the movement uses begins. */
    public void setBeginauthorizedoverdrawdate(Date pDate) {
        this.beginauthorizedoverdrawdate = pDate;
    }

    public void setValorcalculotarifario(BigDecimal pValorcalculotarifario) {
        this.valorcalculotarifario = pValorcalculotarifario;
    }

    public void setValorplanilla(BigDecimal pValorplanilla) {
        this.valorplanilla = pValorplanilla;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String pDetalle) {
        this.detalle = pDetalle;
    }

    public void setCsucursal_origen(Integer pCsucursal_origen) {
        this.csucursal_origen = pCsucursal_origen;
    }

    public void setCoficina_origen(Integer pCoficina_origen) {
        this.coficina_origen = pCoficina_origen;
    }
}
