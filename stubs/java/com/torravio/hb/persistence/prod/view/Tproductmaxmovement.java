// Stand-in entity of the platform: the most movements a product allows without charge.
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTOMAXIMOMOVIMIENTOS")
public class Tproductmaxmovement implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproductmaxmovementKey pk;
    private String nivelcontador;
    private String cgrupotransaccion;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer numeromaximodebitos;
    private Integer numeromaximocreditos;
    private String cevento;

    public Tproductmaxmovement() {
    }

    public TproductmaxmovementKey getPk() {
        return pk;
    }

    public void setPk(TproductmaxmovementKey pPk) {
        this.pk = pPk;
    }

    public String getNivelcontador() {
        return nivelcontador;
    }

    public String getCgrupotransaccion() {
        return cgrupotransaccion;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
        this.csubsistema_transaccion = pCsubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public Integer getNumeromaximodebitos() {
        return numeromaximodebitos;
    }

    public Integer getNumeromaximocreditos() {
        return numeromaximocreditos;
    }

    public String getCevento() {
        return cevento;
    }
}
