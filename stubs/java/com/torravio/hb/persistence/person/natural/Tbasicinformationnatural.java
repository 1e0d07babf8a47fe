// Stand-in entity of the platform: the basic data of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALINFORMACIONBASICA")
public class Tbasicinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbasicinformationnaturalKey pk;
    private Timestamp fdesde;
    private String apellidopaterno;
    private String primernombre;
    private String genero;
    private Integer cestadocivil;
    private Date fnacimiento;
    private String apellidocasada;
    private String apellidomaterno;
    private String segundonombre;

    public Tbasicinformationnatural() {
    }

    public Tbasicinformationnatural(TbasicinformationnaturalKey pPk, Timestamp pFdesde, String pApellidopaterno, String pPrimernombre, String pGenero, Integer pCestadocivil, Date pFnacimiento) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.apellidopaterno = pApellidopaterno;
        this.primernombre = pPrimernombre;
        this.genero = pGenero;
        this.cestadocivil = pCestadocivil;
        this.fnacimiento = pFnacimiento;
    }

    public TbasicinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationnaturalKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setApellidopaterno(String pApellidopaterno) {
        this.apellidopaterno = pApellidopaterno;
    }

    public void setPrimernombre(String pPrimernombre) {
        this.primernombre = pPrimernombre;
    }

    public void setGenero(String pGenero) {
        this.genero = pGenero;
    }

    public void setCestadocivil(Integer pCestadocivil) {
        this.cestadocivil = pCestadocivil;
    }

    public void setFnacimiento(Date pFnacimiento) {
        this.fnacimiento = pFnacimiento;
    }

    public void setApellidocasada(String pApellidocasada) {
        this.apellidocasada = pApellidocasada;
    }

    public void setApellidomaterno(String pApellidomaterno) {
        this.apellidomaterno = pApellidomaterno;
    }

    public void setSegundonombre(String pSegundonombre) {
        this.segundonombre = pSegundonombre;
    }
}
