// Stand-in entity of the platform: the identity of a person, its code taken once.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONAID")
public class Tpersonid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The person's code, column CPERSONA. */
    @Id
    @Column(name = "CPERSONA")
    private Integer pk;

    public Tpersonid() {
    }

    public Tpersonid(Integer pPk) {
        this.pk = pPk;
    }

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pPk) {
        this.pk = pPk;
    }
}
