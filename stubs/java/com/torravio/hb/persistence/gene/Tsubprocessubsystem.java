// Stand-in entity of the platform: a subprocess (command) that a process of a subsystem runs for a transaction, in order.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBPROCESOSSUBSISTEMA")
public class Tsubprocessubsystem implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubprocessubsystemKey pk;
    private Integer orden;

    public TsubprocessubsystemKey getPk() {
        return pk;
    }
}
