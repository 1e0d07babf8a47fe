// Stand-in entity of the platform: a role a user of a company has.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAUSUARIOSROLES")
public class Tusercompanyrole implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TusercompanyroleKey pk;

    public Tusercompanyrole() {
    }

    public TusercompanyroleKey getPk() {
        return pk;
    }

    public void setPk(TusercompanyroleKey pPk) {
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
