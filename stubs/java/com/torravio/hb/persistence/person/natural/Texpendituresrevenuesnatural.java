// Stand-in entity of the platform: an income or expense of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALINGRESOSEGRESOS")
public class Texpendituresrevenuesnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TexpendituresrevenuesnaturalKey pk;

    public Texpendituresrevenuesnatural() {
    }

    public Texpendituresrevenuesnatural(TexpendituresrevenuesnaturalKey pPk) {
        this.pk = pPk;
    }

    public TexpendituresrevenuesnaturalKey getPk() {
        return pk;
    }

    public void setPk(TexpendituresrevenuesnaturalKey pPk) {
        this.pk = pPk;
    }
}
