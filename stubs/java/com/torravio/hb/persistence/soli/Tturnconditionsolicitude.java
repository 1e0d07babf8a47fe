// Stand-in entity of the platform: a draw condition of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDCONDICIONESGIRO")
public class Tturnconditionsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TturnconditionsolicitudeKey pk;
    private String condicionespecial;

    public TturnconditionsolicitudeKey getPk() {
        return pk;
    }

    public String getCondicionespecial() {
        return condicionespecial;
    }
}
