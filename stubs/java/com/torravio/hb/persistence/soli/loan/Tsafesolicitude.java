// Stand-in entity of the platform: an insurance of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli.loan;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDSEGUROS")
public class Tsafesolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsafesolicitudeKey pk;

    public TsafesolicitudeKey getPk() {
        return pk;
    }
}
