// Stand-in entity of the platform: a check status by language.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TESTATUSCHEQUE")
public class Tcheckstatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcheckstatusKey pk;
    private String descripcion;

    public Tcheckstatus() {
    }

    public TcheckstatusKey getPk() {
        return pk;
    }

    public void setPk(TcheckstatusKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }
}
