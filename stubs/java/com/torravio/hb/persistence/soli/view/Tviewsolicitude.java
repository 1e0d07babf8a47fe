// Stand-in entity of the platform: the view-account data of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDVISTA")
public class Tviewsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewsolicitudeKey pk;
    private Integer plazo;
    private Integer esahorro;
    private String cbasecalculo;
    private String capitalizaencorte;
    private Integer cfrecuencia_corte;
    private Integer diacorte;
    private Integer cordenutilizacionfondos;
    private String estadocuenta;
    private String sobrecheques;
    private String sobregirocontratado;
    private String sobregiroocasional;

    public Tviewsolicitude() {
    }

    public TviewsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TviewsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer pPlazo) {
        this.plazo = pPlazo;
    }

    public Integer getEsahorro() {
        return esahorro;
    }

    public void setEsahorro(Integer pEsahorro) {
        this.esahorro = pEsahorro;
    }

    public String getCbasecalculo() {
        return cbasecalculo;
    }

    public void setCbasecalculo(String pCbasecalculo) {
        this.cbasecalculo = pCbasecalculo;
    }

    public String getCapitalizaencorte() {
        return capitalizaencorte;
    }

    public void setCapitalizaencorte(String pCapitalizaencorte) {
        this.capitalizaencorte = pCapitalizaencorte;
    }

    public Integer getCfrecuencia_corte() {
        return cfrecuencia_corte;
    }

    public void setCfrecuencia_corte(Integer pCfrecuencia_corte) {
        this.cfrecuencia_corte = pCfrecuencia_corte;
    }

    public Integer getDiacorte() {
        return diacorte;
    }

    public void setDiacorte(Integer pDiacorte) {
        this.diacorte = pDiacorte;
    }

    public Integer getCordenutilizacionfondos() {
        return cordenutilizacionfondos;
    }

    public void setCordenutilizacionfondos(Integer pCordenutilizacionfondos) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
    }

    public String getEstadocuenta() {
        return estadocuenta;
    }

    public void setEstadocuenta(String pEstadocuenta) {
        this.estadocuenta = pEstadocuenta;
    }

    public String getSobrecheques() {
        return sobrecheques;
    }

    public void setSobrecheques(String pSobrecheques) {
        this.sobrecheques = pSobrecheques;
    }

    public String getSobregirocontratado() {
        return sobregirocontratado;
    }

    public void setSobregirocontratado(String pSobregirocontratado) {
        this.sobregirocontratado = pSobregirocontratado;
    }

    public String getSobregiroocasional() {
        return sobregiroocasional;
    }

    public void setSobregiroocasional(String pSobregiroocasional) {
        this.sobregiroocasional = pSobregiroocasional;
    }
}
