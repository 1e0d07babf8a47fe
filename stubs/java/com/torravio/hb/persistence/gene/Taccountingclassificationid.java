// Stand-in entity of the platform: an accounting classification of a subsystem and its grace days.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCLASIFICACIONCONTABLEID")
public class Taccountingclassificationid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountingclassificationidKey pk;
    private Integer diasgracia;

    public TaccountingclassificationidKey getPk() {
        return pk;
    }

    public Integer getDiasgracia() {
        return diasgracia;
    }
}
