// Stand-in entity of the platform: an item of a transaction and its description.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONRUBROS")
public class Titemtransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitemtransactionKey pk;
    private String descripcion;

    public Titemtransaction() {
    }
}
