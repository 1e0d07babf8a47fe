// Stand-in entity of the platform: a comment on an account.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACOMENTARIOS")
public class Tcommentaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcommentaccountKey pk;
    private String ctipocomentario;
    private Date fcaducidad;
    private String comentario;

    public Tcommentaccount() {
    }

    public TcommentaccountKey getPk() {
        return pk;
    }

    public void setPk(TcommentaccountKey pPk) {
        this.pk = pPk;
    }

    public String getComentario() {
        return comentario;
    }
}
