// Stand-in entity of the platform: a document type that a product requires of a type of person.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDOCUMENTOSREQUERIDOS")
public class Tdocumentrequired implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdocumentrequiredKey pk;

    public Tdocumentrequired() {
    }

    public Tdocumentrequired(TdocumentrequiredKey pPk) {
        this.pk = pPk;
    }

    public TdocumentrequiredKey getPk() {
        return pk;
    }

    public void setPk(TdocumentrequiredKey pPk) {
        this.pk = pPk;
    }
}
