// Stand-in entity of the platform: a term range (days from and to) of an accounting classification, and its term code.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCLASIFICACIONRANGOS")
public class Tclassificationrange implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TclassificationrangeKey pk;
    private Integer plazodesde;
    private Integer plazohasta;

    public TclassificationrangeKey getPk() {
        return pk;
    }

    public Integer getPlazodesde() {
        return plazodesde;
    }

    public Integer getPlazohasta() {
        return plazohasta;
    }
}
