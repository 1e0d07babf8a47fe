// Stand-in entity of the platform: a vehicle of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALVEHICULOS")
public class Tvehiclenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvehiclenaturalKey pk;

    public Tvehiclenatural() {
    }

    public Tvehiclenatural(TvehiclenaturalKey pPk) {
        this.pk = pPk;
    }

    public TvehiclenaturalKey getPk() {
        return pk;
    }

    public void setPk(TvehiclenaturalKey pPk) {
        this.pk = pPk;
    }
}
