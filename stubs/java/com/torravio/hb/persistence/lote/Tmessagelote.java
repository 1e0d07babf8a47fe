// Stand-in entity of the platform: a batch of messages of a day: its comments, the transaction and origin that process it, its type and status.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTEMENSAJES")
public class Tmessagelote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmessageloteKey pk;
    private String comentarios;
    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer cpersona_compania_origen;
    private Integer csucursal;
    private Integer coficina;
    private String cestructura;
    private String cusuario_proceso;
    private String ctipolote;
    private Date fproceso;
    private String estatus;

    public Tmessagelote() {
    }

    public Tmessagelote(TmessageloteKey pPk, Integer pCpersona_compania, String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
            Integer pCpersona_compania_origen, Integer pCsucursal, Integer pCoficina, String pCestructura) {
        this.pk = pPk;
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.cpersona_compania_origen = pCpersona_compania_origen;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
        this.cestructura = pCestructura;
    }

    public TmessageloteKey getPk() {
        return pk;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setCusuario_proceso(String pCusuario_proceso) {
        this.cusuario_proceso = pCusuario_proceso;
    }

    public void setCtipolote(String pCtipolote) {
        this.ctipolote = pCtipolote;
    }

    public void setFproceso(Date pFproceso) {
        this.fproceso = pFproceso;
    }

    public void setEstatus(String pEstatus) {
        this.estatus = pEstatus;
    }
}
