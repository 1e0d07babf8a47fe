// Stand-in entity of the platform: a telephone of a person.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONATELEFONOS")
public class Ttelephoneperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtelephonepersonKey pk;
    private Timestamp fdesde;
    private String ctipotelefono;
    private Integer codigoarea;
    private String numerotelefono;
    private Date fingreso;
    private String cusuario_ingreso;
    private String cusuario_modificacion;

    public Ttelephoneperson() {
    }

    public Ttelephoneperson(TtelephonepersonKey pPk, Timestamp pFdesde, String pCtipotelefono, Integer pCodigoarea, String pNumerotelefono) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.ctipotelefono = pCtipotelefono;
        this.codigoarea = pCodigoarea;
        this.numerotelefono = pNumerotelefono;
    }

    public TtelephonepersonKey getPk() {
        return pk;
    }

    public void setPk(TtelephonepersonKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setCtipotelefono(String pCtipotelefono) {
        this.ctipotelefono = pCtipotelefono;
    }

    public void setCodigoarea(Integer pCodigoarea) {
        this.codigoarea = pCodigoarea;
    }

    public String getNumerotelefono() {
        return numerotelefono;
    }

    public void setNumerotelefono(String pNumerotelefono) {
        this.numerotelefono = pNumerotelefono;
    }

    public void setFingreso(Date pFingreso) {
        this.fingreso = pFingreso;
    }

    public String getCusuario_ingreso() {
        return cusuario_ingreso;
    }

    public void setCusuario_ingreso(String pCusuario_ingreso) {
        this.cusuario_ingreso = pCusuario_ingreso;
    }

    public void setCusuario_modificacion(String pCusuario_modificacion) {
        this.cusuario_modificacion = pCusuario_modificacion;
    }
}
