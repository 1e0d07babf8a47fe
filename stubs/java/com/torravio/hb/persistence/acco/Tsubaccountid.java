// Stand-in entity of the platform: a sub-account of an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBCUENTASID")
public class Tsubaccountid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubaccountidKey pk;

    public Tsubaccountid() {
    }

    public Tsubaccountid(TsubaccountidKey pPk) {
        this.pk = pPk;
    }

    public TsubaccountidKey getPk() {
        return pk;
    }

    public void setPk(TsubaccountidKey pPk) {
        this.pk = pPk;
    }
}
