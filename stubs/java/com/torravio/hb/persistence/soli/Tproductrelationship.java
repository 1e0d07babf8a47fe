// Stand-in entity of the platform: a relationship of a person with a product, by language.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRELACIONPRODUCTOS")
public class Tproductrelationship implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductrelationshipKey pk;
    private String descripcion;

    public Tproductrelationship() {
    }

    public TproductrelationshipKey getPk() {
        return pk;
    }

    public void setPk(TproductrelationshipKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
    }
}
