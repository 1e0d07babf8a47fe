// Stand-in entity of the platform: a balance category that demand-deposit accounts capitalize.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIACAPITALIZAVISTA")
public class Tcategorycapitalizesview implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategorycapitalizesviewKey pk;

    public Tcategorycapitalizesview() {
    }

    public TcategorycapitalizesviewKey getPk() {
        return pk;
    }

    public void setPk(TcategorycapitalizesviewKey pPk) {
        this.pk = pPk;
    }
}
