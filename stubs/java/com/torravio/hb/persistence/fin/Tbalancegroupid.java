// Stand-in entity of the platform: a balance group and the side its balances add on.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TGRUPOBALANCEID")
public class Tbalancegroupid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String cgrupobalance;
    private String suma;

    public Tbalancegroupid() {
    }

    /** D for a group whose balances add on debits, C for one whose balances add on credits. */
    public String getSuma() {
        return suma;
    }
}
