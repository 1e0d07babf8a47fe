// Stand-in entity of the platform: a transaction of a subsystem and its description in a language.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONES")
public class Transaction implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TransactionKey pk;
    private String descripcion;

    public Transaction() {
    }

    public String getDescripcion() {
        return descripcion;
    }
}
