// Stand-in entity of the platform: a check status.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TESTATUSCHEQUEID")
public class Tcheckstatusid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CESTATUSCHEQUE. */
    @Id
    @Column(name = "CESTATUSCHEQUE")
    private String pk;

    public Tcheckstatusid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }
}
