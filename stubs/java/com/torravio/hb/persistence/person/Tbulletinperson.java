// Stand-in entity of the platform: a person on a control list by identification.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONASBOLETINADAS")
public class Tbulletinperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbulletinpersonKey pk;
    private Integer cpersona;
    private String nombre;

    public Tbulletinperson() {
    }

    public TbulletinpersonKey getPk() {
        return pk;
    }

    public void setPk(TbulletinpersonKey pPk) {
        this.pk = pPk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public String getNombre() {
        return nombre;
    }
}
