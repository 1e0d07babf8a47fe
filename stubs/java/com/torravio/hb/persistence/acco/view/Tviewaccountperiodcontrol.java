// Stand-in entity of the platform: the withdrawals of a view account in the period of a cut.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAVISTACONTROLPERIODO")
public class Tviewaccountperiodcontrol implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountperiodcontrolKey pk;
    private BigDecimal pagominimo;
    private Integer numeroretiros;
    private BigDecimal acumuladodividendo;

    public Tviewaccountperiodcontrol() {
    }

    public Tviewaccountperiodcontrol(TviewaccountperiodcontrolKey pPk) {
        this.pk = pPk;
    }

    public TviewaccountperiodcontrolKey getPk() {
        return pk;
    }

    public void setPagominimo(BigDecimal pPagominimo) {
        this.pagominimo = pPagominimo;
    }

    public Integer getNumeroretiros() {
        return numeroretiros;
    }

    public void setNumeroretiros(Integer pNumeroretiros) {
        this.numeroretiros = pNumeroretiros;
    }

    public BigDecimal getAcumuladodividendo() {
        return acumuladodividendo;
    }

    public void setAcumuladodividendo(BigDecimal pAcumuladodividendo) {
        this.acumuladodividendo = pAcumuladodividendo;
    }
}
