// Stand-in entity of the platform: a product by language.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTO")
public class Tproduct implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductKey pk;
    private String descripcion;
    private String descripcionpventa;

    public Tproduct() {
    }

    public TproductKey getPk() {
        return pk;
    }

    public void setPk(TproductKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }

    public String getDescripcionpventa() {
        return descripcionpventa;
    }
}
