// Stand-in entity of the platform: an account whose disbursements another account receives.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPARADESEMBOLSO")
public class Taccountfordisbursement implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountfordisbursementKey pk;
    private String ccuenta_credito;

    public Taccountfordisbursement() {
    }

    public TaccountfordisbursementKey getPk() {
        return pk;
    }

    public void setPk(TaccountfordisbursementKey pPk) {
        this.pk = pPk;
    }

    public String getCcuenta_credito() {
        return ccuenta_credito;
    }

    public void setCcuenta_credito(String pCcuenta_credito) {
        this.ccuenta_credito = pCcuenta_credito;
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
