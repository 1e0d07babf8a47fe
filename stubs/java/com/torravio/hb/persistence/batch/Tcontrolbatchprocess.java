// Stand-in entity of the platform: an end-of-day process that ran for a company, subsystem and transaction on an accounting date.
package com.torravio.hb.persistence.batch;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONTROLPROCESOBATCH")
public class Tcontrolbatchprocess implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcontrolbatchprocessKey pk;

    public Tcontrolbatchprocess() {
    }

    public TcontrolbatchprocessKey getPk() {
        return pk;
    }

    public void setPk(TcontrolbatchprocessKey pPk) {
        this.pk = pPk;
    }
}
