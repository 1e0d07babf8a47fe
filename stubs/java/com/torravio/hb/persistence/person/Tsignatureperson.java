// Stand-in entity of the platform: the signature a person has registered.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONAFIRMAS")
public class Tsignatureperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsignaturepersonKey pk;
    private String ctipofirma;

    public Tsignatureperson() {
    }

    public TsignaturepersonKey getPk() {
        return pk;
    }

    public void setPk(TsignaturepersonKey pPk) {
        this.pk = pPk;
    }
}
