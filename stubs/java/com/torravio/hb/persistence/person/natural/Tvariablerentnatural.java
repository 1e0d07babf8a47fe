// Stand-in entity of the platform: a variable-income holding of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALRENTAVARIABLE")
public class Tvariablerentnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvariablerentnaturalKey pk;

    public Tvariablerentnatural() {
    }

    public Tvariablerentnatural(TvariablerentnaturalKey pPk) {
        this.pk = pPk;
    }

    public TvariablerentnaturalKey getPk() {
        return pk;
    }

    public void setPk(TvariablerentnaturalKey pPk) {
        this.pk = pPk;
    }
}
