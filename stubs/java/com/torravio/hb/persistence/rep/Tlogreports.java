// Stand-in entity of the platform: a report written, its file and folder, numbered in the order written.
package com.torravio.hb.persistence.rep;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGREPORTES")
public class Tlogreports implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlogreportsKey pk;
    private String nombrearchivo;
    private String rutaarchivo;
    private String cusuario;

    public Tlogreports() {
    }

    public void setNombrearchivo(String pNombrearchivo) {
        this.nombrearchivo = pNombrearchivo;
    }

    public void setRutaarchivo(String pRutaarchivo) {
        this.rutaarchivo = pRutaarchivo;
    }
}
