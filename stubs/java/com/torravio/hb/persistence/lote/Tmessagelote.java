// Stand-in entity of the platform: a batch of messages of a day and its comments.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTEMENSAJES")
public class Tmessagelote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmessageloteKey pk;
    private String comentarios;

    public Tmessagelote() {
    }

    public TmessageloteKey getPk() {
        return pk;
    }

    public String getComentarios() {
        return comentarios;
    }
}
