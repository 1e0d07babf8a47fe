// Stand-in entity of the platform: a balance category an overdraft recovery pays, in order.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOBROSOBREGIRO")
public class Treceiveoverdraft implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreceiveoverdraftKey pk;
    private Integer orden;
    private String categoria_cont;
    private String grupobalance_cont;

    public Treceiveoverdraft() {
    }

    public TreceiveoverdraftKey getPk() {
        return pk;
    }

    public void setPk(TreceiveoverdraftKey pPk) {
        this.pk = pPk;
    }

    public String getCategoria_cont() {
        return categoria_cont;
    }

    public String getGrupobalance_cont() {
        return grupobalance_cont;
    }
}
