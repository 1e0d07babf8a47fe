// Stand-in entity of the platform: a check of an account, read for its protest status.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUES")
public class Tprotestcheck implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprotestcheckKey pk;
    private String cestatuscheque;

    public Tprotestcheck() {
    }

    public TprotestcheckKey getPk() {
        return pk;
    }

    public void setPk(TprotestcheckKey pPk) {
        this.pk = pPk;
    }

    public String getCestatuscheque() {
        return cestatuscheque;
    }

    public void setCestatuscheque(String pCestatuscheque) {
        this.cestatuscheque = pCestatuscheque;
    }
}
