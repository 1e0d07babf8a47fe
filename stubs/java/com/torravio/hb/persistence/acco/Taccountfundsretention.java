// Stand-in entity of the platform: a retention or block of funds of an account under a providence.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTARETENCIONFONDOS")
public class Taccountfundsretention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountfundsretentionKey pk;
    private String estatusretencion;
    /** When the retention was entered, what it still has to withhold and the concept it withholds for. */
    private Timestamp fdesde;
    private BigDecimal montopendiente;
    private String cconcepto;

    public Taccountfundsretention() {
    }

    public TaccountfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TaccountfundsretentionKey pPk) {
        this.pk = pPk;
    }

    public String getEstatusretencion() {
        return estatusretencion;
    }

    public void setEstatusretencion(String pEstatusretencion) {
        this.estatusretencion = pEstatusretencion;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal pMontopendiente) {
        this.montopendiente = pMontopendiente;
    }

    public String getCconcepto() {
        return cconcepto;
    }

    public void setCconcepto(String pCconcepto) {
        this.cconcepto = pCconcepto;
    }
}
