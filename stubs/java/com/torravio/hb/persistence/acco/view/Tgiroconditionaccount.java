// Stand-in entity of the platform: the withdrawal condition of an account: how many of its signers must sign.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACONDICIONESGIRO")
public class Tgiroconditionaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TgiroconditionaccountKey pk;
    private Timestamp fdesde;
    private String condicionespecial;

    public Tgiroconditionaccount() {
    }

    public Tgiroconditionaccount(TgiroconditionaccountKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TgiroconditionaccountKey getPk() {
        return pk;
    }

    public void setPk(TgiroconditionaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getCondicionespecial() {
        return condicionespecial;
    }

    public void setCondicionespecial(String pCondicionespecial) {
        this.condicionespecial = pCondicionespecial;
    }
}
