// Stand-in entity of the platform: a user of the platform.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOS")
public class Tuser implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TuserKey pk;
    private Integer cpersona;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pPk) {
        this.pk = pPk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }
}
