// Stand-in entity of the platform: the identity of a demand-deposit account of the bank.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASVISTAID")
public class Tviewaccountid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountidKey pk;
    private String crelacionproducto;

    public Tviewaccountid() {
    }

    public Tviewaccountid(TviewaccountidKey pPk) {
        this.pk = pPk;
    }

    public TviewaccountidKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountidKey pPk) {
        this.pk = pPk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String pCrelacionproducto) {
        this.crelacionproducto = pCrelacionproducto;
    }
}
