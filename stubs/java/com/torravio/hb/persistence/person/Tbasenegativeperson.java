// Stand-in entity of the platform: an identification on the negative base of persons the bank refuses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBASENEGATIVAPERSONAS")
public class Tbasenegativeperson implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasenegativepersonKey pk;
    private String nombre;

    public Tbasenegativeperson() {
    }

    public TbasenegativepersonKey getPk() {
        return pk;
    }

    public void setPk(TbasenegativepersonKey pPk) {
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
