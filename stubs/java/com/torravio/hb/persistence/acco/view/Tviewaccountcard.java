// Stand-in entity of the platform: a card tied to a demand-deposit account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARJETACUENTASVISTA")
public class Tviewaccountcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountcardKey pk;
    private String principal;
    private String red;
    private String consultas;
    private String retiros;
    private String transferencias;
    private String credito;
    private String compras;
    private String debitocargos;

    public Tviewaccountcard() {
    }

    public TviewaccountcardKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountcardKey pPk) {
        this.pk = pPk;
    }
}
