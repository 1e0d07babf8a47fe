// Stand-in entity of the platform: a general balance (financial statement) of a juridical person.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TJURIDICOBALANCEGENERAL")
public class Tgeneralbalancejuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TgeneralbalancejuridicalKey pk;

    public Tgeneralbalancejuridical() {
    }

    public Tgeneralbalancejuridical(TgeneralbalancejuridicalKey pPk) {
        this.pk = pPk;
    }

    public TgeneralbalancejuridicalKey getPk() {
        return pk;
    }

    public void setPk(TgeneralbalancejuridicalKey pPk) {
        this.pk = pPk;
    }
}
