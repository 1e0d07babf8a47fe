// Stand-in entity of the platform: the limit a credit line grants to the accounts of a subsystem.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLINEASCREDITOLIMITES")
public class Tlimitcreditline implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlimitcreditlineKey pk;
    private String csubsistema;
    private BigDecimal monto;

    public Tlimitcreditline() {
    }

    public TlimitcreditlineKey getPk() {
        return pk;
    }

    public void setPk(TlimitcreditlineKey pPk) {
        this.pk = pPk;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal pMonto) {
        this.monto = pMonto;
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
