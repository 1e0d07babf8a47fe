// Stand-in entity of the platform: who verified and who authorized an image and when.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TIMAGENESVERIFICACION")
public class Timagesverification implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TimagesverificationKey pk;
    private String cusuario_verifica;
    private Timestamp fverificacion;
    private String cusuario_autoriza;
    private Timestamp fautorizacion;

    public Timagesverification() {
    }

    public TimagesverificationKey getPk() {
        return pk;
    }

    public void setPk(TimagesverificationKey pPk) {
        this.pk = pPk;
    }

    public void setCusuario_verifica(String pCusuario_verifica) {
        this.cusuario_verifica = pCusuario_verifica;
    }

    public void setFverificacion(Timestamp pFverificacion) {
        this.fverificacion = pFverificacion;
    }

    public void setCusuario_autoriza(String pCusuario_autoriza) {
        this.cusuario_autoriza = pCusuario_autoriza;
    }

    public Timestamp getFautorizacion() {
        return fautorizacion;
    }

    public void setFautorizacion(Timestamp pFautorizacion) {
        this.fautorizacion = pFautorizacion;
    }
}
