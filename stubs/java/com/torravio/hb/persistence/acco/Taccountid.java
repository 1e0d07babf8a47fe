// Stand-in entity of the platform: the id of an account and its type.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASID")
public class Taccountid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountidKey pk;
    private String ctipocuenta;

    public Taccountid() {
    }

    public Taccountid(TaccountidKey pPk, String pCtipocuenta) {
        this.pk = pPk;
        this.ctipocuenta = pCtipocuenta;
    }

    public TaccountidKey getPk() {
        return pk;
    }
}
