// Stand-in entity of the platform: a zone of transit routes.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TZONASRUTATRANSITO")
public class Ttrafficroutezone implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtrafficroutezoneKey pk;
    private Integer diasretencion;
    private String ctiporetencion;

    public Ttrafficroutezone() {
    }

    public TtrafficroutezoneKey getPk() {
        return pk;
    }

    public void setPk(TtrafficroutezoneKey pPk) {
        this.pk = pPk;
    }

    public Integer getDiasretencion() {
        return diasretencion;
    }

    public String getCtiporetencion() {
        return ctiporetencion;
    }
}
