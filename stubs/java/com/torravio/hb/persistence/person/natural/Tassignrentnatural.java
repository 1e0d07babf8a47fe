// Stand-in entity of the platform: a fixed-income holding of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALRENTAFIJA")
public class Tassignrentnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TassignrentnaturalKey pk;

    public Tassignrentnatural() {
    }

    public Tassignrentnatural(TassignrentnaturalKey pPk) {
        this.pk = pPk;
    }

    public TassignrentnaturalKey getPk() {
        return pk;
    }

    public void setPk(TassignrentnaturalKey pPk) {
        this.pk = pPk;
    }
}
