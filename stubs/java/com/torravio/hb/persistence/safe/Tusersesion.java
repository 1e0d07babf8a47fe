// Stand-in entity of the platform: the session a user holds open at a terminal.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOSESIONES")
public class Tusersesion implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TusersesionKey pk;
    private String cterminal;

    public Tusersesion() {
    }

    public TusersesionKey getPk() {
        return pk;
    }

    public void setPk(TusersesionKey pPk) {
        this.pk = pPk;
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
