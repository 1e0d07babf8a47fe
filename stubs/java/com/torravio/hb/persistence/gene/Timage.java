// Stand-in entity of the platform: a stored image.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TIMAGENES")
public class Timage implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TimageKey pk;
    private java.sql.Blob imagen;

    public Timage() {
    }

    public TimageKey getPk() {
        return pk;
    }

    public void setPk(TimageKey pPk) {
        this.pk = pPk;
    }

    public java.sql.Blob getImagen() {
        return imagen;
    }
}
