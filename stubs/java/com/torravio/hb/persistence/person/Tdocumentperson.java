// Stand-in entity of the platform: a document of a person.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADOCUMENTOS")
public class Tdocumentperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdocumentpersonKey pk;
    private Integer ctipodocumentopersona;

    public Tdocumentperson() {
    }

    public Tdocumentperson(TdocumentpersonKey pPk) {
        this.pk = pPk;
    }

    public TdocumentpersonKey getPk() {
        return pk;
    }

    public void setPk(TdocumentpersonKey pPk) {
        this.pk = pPk;
    }

    public Integer getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }
}
