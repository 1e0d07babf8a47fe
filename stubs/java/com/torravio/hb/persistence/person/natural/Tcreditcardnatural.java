// Stand-in entity of the platform: a credit card of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALTARJETASCREDITO")
public class Tcreditcardnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcreditcardnaturalKey pk;

    public Tcreditcardnatural() {
    }

    public Tcreditcardnatural(TcreditcardnaturalKey pPk) {
        this.pk = pPk;
    }

    public TcreditcardnaturalKey getPk() {
        return pk;
    }

    public void setPk(TcreditcardnaturalKey pPk) {
        this.pk = pPk;
    }
}
