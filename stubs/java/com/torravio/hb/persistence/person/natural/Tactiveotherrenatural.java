// Stand-in entity of the platform: another asset of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALOTROSACTIVOS")
public class Tactiveotherrenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TactiveotherrenaturalKey pk;

    public Tactiveotherrenatural() {
    }

    public Tactiveotherrenatural(TactiveotherrenaturalKey pPk) {
        this.pk = pPk;
    }

    public TactiveotherrenaturalKey getPk() {
        return pk;
    }

    public void setPk(TactiveotherrenaturalKey pPk) {
        this.pk = pPk;
    }
}
