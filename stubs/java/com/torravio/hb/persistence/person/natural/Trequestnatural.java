// Stand-in entity of the platform: what a product requires of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREQUERIDONATURALES")
public class Trequestnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrequestnaturalKey pk;
    private String requiereautorizacion;
    private Integer edadminima;
    private Integer edadmaxima;
    private String permitemenoredad;

    public Trequestnatural() {
    }

    public TrequestnaturalKey getPk() {
        return pk;
    }

    public void setPk(TrequestnaturalKey pPk) {
        this.pk = pPk;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }

    public void setRequiereautorizacion(String pRequiereautorizacion) {
        this.requiereautorizacion = pRequiereautorizacion;
    }

    public Integer getEdadminima() {
        return edadminima;
    }

    public void setEdadminima(Integer pEdadminima) {
        this.edadminima = pEdadminima;
    }

    public Integer getEdadmaxima() {
        return edadmaxima;
    }

    public void setEdadmaxima(Integer pEdadmaxima) {
        this.edadmaxima = pEdadmaxima;
    }

    public String getPermitemenoredad() {
        return permitemenoredad;
    }

    public void setPermitemenoredad(String pPermitemenoredad) {
        this.permitemenoredad = pPermitemenoredad;
    }
}
