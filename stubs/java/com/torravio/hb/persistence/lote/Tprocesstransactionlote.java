// Stand-in entity of the platform: a lot of transactions of one type, by date and number, with its process status.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTEPROCESOTRANSACCION")
public class Tprocesstransactionlote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprocesstransactionloteKey pk;
    private String ctipolote;
    private String estatus;

    public Tprocesstransactionlote() {
    }

    public TprocesstransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TprocesstransactionloteKey pPk) {
        this.pk = pPk;
    }

    public String getCtipolote() {
        return ctipolote;
    }

    public void setCtipolote(String pCtipolote) {
        this.ctipolote = pCtipolote;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String pEstatus) {
        this.estatus = pEstatus;
    }
}
