// Stand-in entity of the platform: a real estate of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALBIENESINMUEBLES")
public class Testatenatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TestatenaturalKey pk;

    public Testatenatural() {
    }

    public Testatenatural(TestatenaturalKey pPk) {
        this.pk = pPk;
    }

    public TestatenaturalKey getPk() {
        return pk;
    }

    public void setPk(TestatenaturalKey pPk) {
        this.pk = pPk;
    }
}
