// Stand-in entity of the platform: a movement of an account's conciliation at a cut.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOSCONCILIACION")
public class Tmovementconciliation implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmovementconciliationKey pk;
    private String numeromensaje;

    public Tmovementconciliation() {
    }

    public TmovementconciliationKey getPk() {
        return pk;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }
}
