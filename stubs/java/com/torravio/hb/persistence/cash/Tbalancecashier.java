// Stand-in entity of the platform: a cashier's balancing of a day.
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUADRECAJA")
public class Tbalancecashier implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbalancecashierKey pk;
    private String estatuscuadre;

    public Tbalancecashier() {
    }

    public TbalancecashierKey getPk() {
        return pk;
    }

    public void setPk(TbalancecashierKey pPk) {
        this.pk = pPk;
    }
}
