// Stand-in entity of the platform: a document loaded for an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTADOCUMENTOS")
public class Tdocumentaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdocumentaccountKey pk;
    private Long cimagen;

    public Tdocumentaccount() {
    }

    public TdocumentaccountKey getPk() {
        return pk;
    }

    public void setPk(TdocumentaccountKey pPk) {
        this.pk = pPk;
    }

    public Long getCimagen() {
        return cimagen;
    }
}
