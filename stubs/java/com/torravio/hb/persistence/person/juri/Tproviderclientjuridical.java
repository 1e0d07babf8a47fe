// Stand-in entity of the platform: a client or provider of a juridical person.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TJURIDICOCLIENTESPROVEEDORES")
public class Tproviderclientjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproviderclientjuridicalKey pk;

    public Tproviderclientjuridical() {
    }

    public Tproviderclientjuridical(TproviderclientjuridicalKey pPk) {
        this.pk = pPk;
    }

    public TproviderclientjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TproviderclientjuridicalKey pPk) {
        this.pk = pPk;
    }
}
