// Stand-in entity of the platform: an office of a company and its name.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TOFICINAS")
public class Toffice implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TofficeKey pk;
    private String nombre;

    public Toffice() {
    }

    public TofficeKey getPk() {
        return pk;
    }

    public void setPk(TofficeKey pPk) {
        this.pk = pPk;
    }

    public String getNombre() {
        return nombre;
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
