// Stand-in entity of the platform: a type of document of a type of person, by language.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSDOCUMENTOPERSONA")
public class Tpersondocumentype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersondocumentypeKey pk;
    private String descripcion;

    public Tpersondocumentype() {
    }

    public Tpersondocumentype(TpersondocumentypeKey pPk) {
        this.pk = pPk;
    }

    public TpersondocumentypeKey getPk() {
        return pk;
    }

    public void setPk(TpersondocumentypeKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }
}
