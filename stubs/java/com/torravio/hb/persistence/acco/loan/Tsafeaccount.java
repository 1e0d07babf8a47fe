// Stand-in entity of the platform: an insurance taken with an account.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASEGUROS")
public class Tsafeaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsafeaccountKey pk;
    private Timestamp fdesde;
    private Integer versioncontrol;
    private String cmoneda;

    public Tsafeaccount() {
    }

    public Tsafeaccount(TsafeaccountKey pPk, Timestamp pFdesde, Integer pVersioncontrol) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.versioncontrol = pVersioncontrol;
    }

    public TsafeaccountKey getPk() {
        return pk;
    }

    public void setPk(TsafeaccountKey pPk) {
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }
}
