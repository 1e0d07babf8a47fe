// Stand-in entity of the platform: the definition of a system parameter.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TPARAMETROSSISTEMAID")
public class Tsystemparameterid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CPARAMETROSISTEMA. */
    @Id
    @Column(name = "CPARAMETROSISTEMA")
    private String pk;
    /** T text, N number, else a date. */
    private String tipodato;

    public Tsystemparameterid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }
}
