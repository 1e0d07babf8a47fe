// Stand-in entity of the platform: an operative condition of accounts and the days a limited one lasts.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCONDICIONOPERATIVAID")
public class Toperativeconditionid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CCONDICIONOPERATIVA. */
    @Id
    @Column(name = "CCONDICIONOPERATIVA")
    private String pk;
    private String csubsistema;
    private Integer diastope;

    public Toperativeconditionid() {
    }

    public Integer getDiastope() {
        return diastope;
    }
}
