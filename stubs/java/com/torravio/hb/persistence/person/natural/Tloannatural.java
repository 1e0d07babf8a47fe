// Stand-in entity of the platform: a loan of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALPRESTAMOS")
public class Tloannatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TloannaturalKey pk;

    public Tloannatural() {
    }

    public Tloannatural(TloannaturalKey pPk) {
        this.pk = pPk;
    }

    public TloannaturalKey getPk() {
        return pk;
    }

    public void setPk(TloannaturalKey pPk) {
        this.pk = pPk;
    }
}
