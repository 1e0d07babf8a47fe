// Stand-in entity of the platform: a central bank reserve code of transfers, described in a language.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCODIGOSBCRESERVA")
public class Tcentralbankcodereserve implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcentralbankcodereserveKey pk;
    private String descripcion;

    public Tcentralbankcodereserve() {
    }

    public TcentralbankcodereserveKey getPk() {
        return pk;
    }

    public void setPk(TcentralbankcodereserveKey pPk) {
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
