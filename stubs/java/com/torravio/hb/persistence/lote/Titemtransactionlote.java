// Stand-in entity of the platform: an item of a transaction of a batch.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTETRANSACCIONRUBROS")
public class Titemtransactionlote implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitemtransactionloteKey pk;
    private BigDecimal valor;
    private String cuentagirada;
    private String chequegirado;
    private String descripcion;
    private String rutatransito;
    private String cmoneda;
    private String ccuenta;
    private Integer cpersona_compania;

    public Titemtransactionlote() {
    }

    public Titemtransactionlote(TitemtransactionloteKey pPk) {
        this.pk = pPk;
    }

    public TitemtransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TitemtransactionloteKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal pValor) {
        this.valor = pValor;
    }

    public String getCuentagirada() {
        return cuentagirada;
    }

    public void setCuentagirada(String pCuentagirada) {
        this.cuentagirada = pCuentagirada;
    }

    public void setChequegirado(String pChequegirado) {
        this.chequegirado = pChequegirado;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    /** A copy of this row with a copy of its key, so that changing the row's key leaves the copy's alone. */
    public Object cloneMe() {
        try {
            Titemtransactionlote copy = (Titemtransactionlote) super.clone();
            copy.pk = pk == null ? null : new TitemtransactionloteKey(pk.getFechalote(), pk.getNumerolote(), pk.getStransaccion(), pk.getSecuencialote());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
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
}
