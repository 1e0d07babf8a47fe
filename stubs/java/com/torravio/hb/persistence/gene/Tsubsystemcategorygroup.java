// Stand-in entity of the platform: a balance category of a subsystem.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMACATEGORIAGRUPO")
public class Tsubsystemcategorygroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubsystemcategorygroupKey pk;
    private String provisionadesde;
    private String tipocategoria;

    public Tsubsystemcategorygroup() {
    }

    public TsubsystemcategorygroupKey getPk() {
        return pk;
    }

    public void setPk(TsubsystemcategorygroupKey pPk) {
        this.pk = pPk;
    }

    public String getProvisionadesde() {
        return provisionadesde;
    }

    public String getTipocategoria() {
        return tipocategoria;
    }
}
