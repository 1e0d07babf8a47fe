// Stand-in entity of the platform: a concept's id.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCEPTOSID")
public class Tconceptid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CCONCEPTO. */
    @Id
    @Column(name = "CCONCEPTO")
    private String pk;

    public Tconceptid() {
    }
}
