// Stand-in entity of the platform: a balance category that an expired overdraft moves.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOBREGIROVENCIMIENTO")
public class Texpireoverdraw implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TexpireoverdrawKey pk;

    public Texpireoverdraw() {
    }

    public TexpireoverdrawKey getPk() {
        return pk;
    }

    public void setPk(TexpireoverdrawKey pPk) {
        this.pk = pPk;
    }
}
