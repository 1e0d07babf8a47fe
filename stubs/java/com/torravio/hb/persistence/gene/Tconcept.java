// Stand-in entity of the platform: a concept of the items of transactions, described in a language.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCEPTOS")
public class Tconcept implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconceptKey pk;
    private String descripcion;

    public Tconcept() {
    }

    public TconceptKey getPk() {
        return pk;
    }

    public void setPk(TconceptKey pPk) {
        this.pk = pPk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String pDescripcion) {
        this.descripcion = pDescripcion;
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
