// Stand-in entity of the platform: a detail of a person's address.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADIRECCIONESDETALLE")
public class Taddresspersondetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaddresspersondetailKey pk;
    private Timestamp fdesde;
    private Integer ctipoinmueble;
    private String observaciones;

    public Taddresspersondetail() {
    }

    public Taddresspersondetail(TaddresspersondetailKey pPk, Timestamp pFdesde, Integer pCtipoinmueble) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.ctipoinmueble = pCtipoinmueble;
    }

    public TaddresspersondetailKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersondetailKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setCtipoinmueble(Integer pCtipoinmueble) {
        this.ctipoinmueble = pCtipoinmueble;
    }

    public void setObservaciones(String pObservaciones) {
        this.observaciones = pObservaciones;
    }
}
