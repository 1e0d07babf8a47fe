// Stand-in entity of the platform: an instance of a workflow, by its key.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFLUJOINSTANCIAS")
public class Tflowinstance implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CINSTANCIA: the message id of the request that started the flow. */
    @Id
    @Column(name = "CINSTANCIA")
    private String pk;
    private String nombreinstancia;

    public Tflowinstance() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }
}
