// Stand-in entity of the platform: a currency.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TMONEDASID")
public class Tcurrencyid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CMONEDA. */
    @Id
    @Column(name = "CMONEDA")
    private String pk;
    private Integer numerodecimales;

    public Tcurrencyid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }

    public Integer getNumerodecimales() {
        return numerodecimales;
    }
}
