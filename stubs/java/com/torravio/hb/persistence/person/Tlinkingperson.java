// Stand-in entity of the platform: a person linked to another.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONAVINCULACIONES")
public class Tlinkingperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlinkingpersonKey pk;
    private String representantelegal;
    private String separacionbienes;

    public Tlinkingperson() {
    }

    public TlinkingpersonKey getPk() {
        return pk;
    }

    public void setPk(TlinkingpersonKey pPk) {
        this.pk = pPk;
    }

    public String getSeparacionbienes() {
        return separacionbienes;
    }
}
