// Stand-in entity of the platform: a currency and its description.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMONEDAS")
public class Tcurrency implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcurrencyKey pk;
    private String descripcion;

    public Tcurrency() {
    }

    public TcurrencyKey getPk() {
        return pk;
    }

    public void setPk(TcurrencyKey pPk) {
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
