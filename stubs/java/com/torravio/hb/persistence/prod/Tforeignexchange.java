// Stand-in entity of the platform: a registered foreign exchange deal, its direction and status.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCAMBIODIVISAS")
public class Tforeignexchange implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TforeignexchangeKey pk;
    private String origendestino;
    private String estatus;

    public Tforeignexchange() {
    }

    public TforeignexchangeKey getPk() {
        return pk;
    }

    public String getOrigendestino() {
        return origendestino;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String pEstatus) {
        this.estatus = pEstatus;
    }
}
