// Stand-in entity of the platform: a bank account of a person at a bank, given as reference.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONAREFERENCIASBANCARIAS")
public class Tbankingreferenceperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbankingreferencepersonKey pk;

    public Tbankingreferenceperson() {
    }

    public Tbankingreferenceperson(TbankingreferencepersonKey pPk) {
        this.pk = pPk;
    }

    public TbankingreferencepersonKey getPk() {
        return pk;
    }

    public void setPk(TbankingreferencepersonKey pPk) {
        this.pk = pPk;
    }
}
