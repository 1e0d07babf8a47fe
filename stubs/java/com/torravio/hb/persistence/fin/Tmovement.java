// Stand-in entity of the platform: one movement that a financial request posted to an account.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmovementKey pk;
    private String ccuenta;
    private BigDecimal valormonedacuenta;
    private String numeromensaje_reverso;

    public TmovementKey getPk() {
        return pk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public BigDecimal getValormonedacuenta() {
        return valormonedacuenta;
    }

    public String getNumeromensaje_reverso() {
        return numeromensaje_reverso;
    }
}
