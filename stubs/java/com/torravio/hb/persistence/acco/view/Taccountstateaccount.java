// Stand-in entity of the platform: a statement issued for an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAESTADOSCUENTA")
public class Taccountstateaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountstateaccountKey pk;

    public Taccountstateaccount() {
    }

    public TaccountstateaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountstateaccountKey pPk) {
        this.pk = pPk;
    }
}
