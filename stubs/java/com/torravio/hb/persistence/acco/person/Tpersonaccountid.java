// Stand-in entity of the platform: the id of a person's link to an account.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPERSONAID")
public class Tpersonaccountid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonaccountidKey pk;

    public Tpersonaccountid() {
    }

    public Tpersonaccountid(TpersonaccountidKey pPk) {
        this.pk = pPk;
    }

    public TpersonaccountidKey getPk() {
        return pk;
    }
}
