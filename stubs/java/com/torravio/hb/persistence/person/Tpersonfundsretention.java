// Stand-in entity of the platform: a retention of funds of a person under a providence and official letter.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONARETENCIONFONDOS")
public class Tpersonfundsretention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonfundsretentionKey pk;

    public Tpersonfundsretention() {
    }

    public TpersonfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TpersonfundsretentionKey pPk) {
        this.pk = pPk;
    }
}
