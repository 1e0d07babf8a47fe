// Stand-in entity of the platform: a retention or block of funds of an account under a providence.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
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
}
