// Stand-in entity of the platform: a product group of a subsystem.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGRUPOSPRODUCTO")
public class Tproductgroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductgroupKey pk;
    private String descripcion;
    private String siglas;

    public Tproductgroup() {
    }

    public TproductgroupKey getPk() {
        return pk;
    }

    public void setPk(TproductgroupKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }

    public void setSiglas(String pSiglas) {
        this.siglas = pSiglas;
    }
}
