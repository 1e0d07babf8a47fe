// Stand-in entity of the platform: a category of a subsystem whose expired balance is transferred.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIATRASPASOS")
public class Tcategorytransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategorytransferKey pk;
    private String graciacreditovista;

    public TcategorytransferKey getPk() {
        return pk;
    }

    public String getGraciacreditovista() {
        return graciacreditovista;
    }
}
