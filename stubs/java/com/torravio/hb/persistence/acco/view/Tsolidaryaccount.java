// Stand-in entity of the platform: an account tied to a solidary account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASSOLIDARIAS")
public class Tsolidaryaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolidaryaccountKey pk;
    private Timestamp fdesde;
    private Integer versioncontrol;

    public Tsolidaryaccount() {
    }

    public Tsolidaryaccount(TsolidaryaccountKey pPk, Timestamp pFdesde, Integer pVersioncontrol) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.versioncontrol = pVersioncontrol;
    }

    public TsolidaryaccountKey getPk() {
        return pk;
    }

    public void setPk(TsolidaryaccountKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }
}
