// Stand-in entity of the platform: a frequency.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFRECUENCIASID")
public class Tfrecuencyid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CFRECUENCIA. */
    @Id
    @Column(name = "CFRECUENCIA")
    private Integer pk;
    private Integer numerodias;

    public Tfrecuencyid() {
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pPk) {
        this.pk = pPk;
    }

    public Integer getNumerodias() {
        return numerodias;
    }
}
