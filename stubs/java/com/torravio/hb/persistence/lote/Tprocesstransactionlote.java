// Stand-in entity of the platform: a batch of transactions processed, of a kind of batch, with its
// process status.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTETRANSACCIONPROCESOS")
public class Tprocesstransactionlote implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprocesstransactionloteKey pk;
    private String ctipolote;
    private Timestamp fproceso;
    private String estatus;

    public Tprocesstransactionlote() {
    }

    public TprocesstransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TprocesstransactionloteKey pPk) {
        this.pk = pPk;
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

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp pFproceso) {
        this.fproceso = pFproceso;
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
