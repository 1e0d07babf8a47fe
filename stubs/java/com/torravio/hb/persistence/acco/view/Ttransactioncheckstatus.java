// Stand-in entity of the platform: the transaction that lifts a check status.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TESTATUSCHEQUETRANSACCIONES")
public class Ttransactioncheckstatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CESTATUSCHEQUE. */
    @Id
    @Column(name = "CESTATUSCHEQUE")
    private String pk;

    public Ttransactioncheckstatus() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }
}
