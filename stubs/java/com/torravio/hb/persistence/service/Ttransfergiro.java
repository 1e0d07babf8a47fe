// Stand-in entity of the platform: a transfer draft.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TGIROSTRANSFERENCIAS")
public class Ttransfergiro implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtransfergiroKey pk;

    public Ttransfergiro() {
    }

    public TtransfergiroKey getPk() {
        return pk;
    }

    public void setPk(TtransfergiroKey pPk) {
        this.pk = pPk;
    }
}
