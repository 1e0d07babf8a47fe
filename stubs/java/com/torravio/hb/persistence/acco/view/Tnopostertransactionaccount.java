// Stand-in entity of the platform: a transaction of an account not yet printed on its notebook.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTATRANSACCIONESNOIMPRESAS")
public class Tnopostertransactionaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TnopostertransactionaccountKey pk;

    public Tnopostertransactionaccount() {
    }

    public TnopostertransactionaccountKey getPk() {
        return pk;
    }

    public void setPk(TnopostertransactionaccountKey pPk) {
        this.pk = pPk;
    }
}
