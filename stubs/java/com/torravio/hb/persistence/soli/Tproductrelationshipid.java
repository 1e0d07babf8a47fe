// Stand-in entity of the platform: a relationship of a person with a product: whether it is a principal one.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TRELACIONPRODUCTOSID")
public class Tproductrelationshipid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CRELACIONPRODUCTO. */
    @Id
    @Column(name = "CRELACIONPRODUCTO")
    private String pk;
    private String esprincipal;

    public Tproductrelationshipid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }

    public String getEsprincipal() {
        return esprincipal;
    }
}
