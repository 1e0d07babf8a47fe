// Stand-in entity of the platform: a balance category that demand-deposit accounts pay interest on.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIAPAGAINTERES")
public class Tcategoryinterest implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoryinterestKey pk;

    public Tcategoryinterest() {
    }

    public TcategoryinterestKey getPk() {
        return pk;
    }

    public void setPk(TcategoryinterestKey pPk) {
        this.pk = pPk;
    }
}
