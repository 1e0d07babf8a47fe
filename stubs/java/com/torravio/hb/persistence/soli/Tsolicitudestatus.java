// Stand-in entity of the platform: a status of the applications of a subsystem.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TESTATUSSOLICITUD")
public class Tsolicitudestatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolicitudestatusKey pk;
    private String descripcion;

    public Tsolicitudestatus() {
    }

    public TsolicitudestatusKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudestatusKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }
}
