// Stand-in entity of the platform: the basic data of a juridical person.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TJURIDICOINFORMACIONBASICA")
public class Tbasicinformationjuridical implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasicinformationjuridicalKey pk;
    private String sinfinesdelucro;
    private String ctipoinstitucion;
    private String codigoinstitucion;

    public Tbasicinformationjuridical() {
    }

    public TbasicinformationjuridicalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationjuridicalKey pPk) {
        this.pk = pPk;
    }

    public String getSinfinesdelucro() {
        return sinfinesdelucro;
    }

    public void setCodigoinstitucion(String pCodigoinstitucion) {
        this.codigoinstitucion = pCodigoinstitucion;
    }
}
