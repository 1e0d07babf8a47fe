// Stand-in entity of the platform: a statement issued for an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAESTADOSCUENTA")
public class Taccountstateaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountstateaccountKey pk;
    private Date femisiondesde;
    private BigDecimal saldo;
    private String cusuario;

    public Taccountstateaccount() {
    }

    public Taccountstateaccount(TaccountstateaccountKey pPk) {
        this.pk = pPk;
    }

    public TaccountstateaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountstateaccountKey pPk) {
        this.pk = pPk;
    }

    public void setFemisiondesde(Date pFemisiondesde) {
        this.femisiondesde = pFemisiondesde;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setSaldo(BigDecimal pSaldo) {
        this.saldo = pSaldo;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }
}
