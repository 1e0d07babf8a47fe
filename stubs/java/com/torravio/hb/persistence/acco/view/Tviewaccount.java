// Stand-in entity of the platform: a demand-deposit account's own data.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTA")
public class Tviewaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountKey pk;
    private Timestamp fdesde;

    public Tviewaccount() {
    }

    public TviewaccountKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }
}
