// Stand-in entity of the platform: a person on a control list by identification.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONASBOLETINADAS")
public class Tbulletinperson implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbulletinpersonKey pk;
    private Integer cpersona;
    private String nombre;
    private Timestamp fdesde;
    private String cfuente;
    private String ctipoidentificacion;
    private Date fvence;
    private Date fregistro;
    private String cpais;
    private Integer tiempoinhabilitacion;
    private Integer cmotivoboletinado;
    private String accionatomar;
    private String ctipopersona;
    private Date factualizacion;

    public Tbulletinperson() {
    }

    public Tbulletinperson(TbulletinpersonKey pPk, Timestamp pFdesde, String pCfuente, String pNombre) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.cfuente = pCfuente;
        this.nombre = pNombre;
    }

    public TbulletinpersonKey getPk() {
        return pk;
    }

    public void setPk(TbulletinpersonKey pPk) {
        this.pk = pPk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer pCpersona) {
        this.cpersona = pCpersona;
    }

    public String getNombre() {
        return nombre;
    }

    public void setCtipoidentificacion(String pCtipoidentificacion) {
        this.ctipoidentificacion = pCtipoidentificacion;
    }

    public void setFvence(Date pFvence) {
        this.fvence = pFvence;
    }

    public void setFregistro(Date pFregistro) {
        this.fregistro = pFregistro;
    }

    public void setCpais(String pCpais) {
        this.cpais = pCpais;
    }

    public void setTiempoinhabilitacion(Integer pTiempoinhabilitacion) {
        this.tiempoinhabilitacion = pTiempoinhabilitacion;
    }

    public void setCmotivoboletinado(Integer pCmotivoboletinado) {
        this.cmotivoboletinado = pCmotivoboletinado;
    }

    public void setAccionatomar(String pAccionatomar) {
        this.accionatomar = pAccionatomar;
    }

    public void setCtipopersona(String pCtipopersona) {
        this.ctipopersona = pCtipopersona;
    }

    public void setFactualizacion(Date pFactualizacion) {
        this.factualizacion = pFactualizacion;
    }

    public Object cloneMe() {
        try {
            Tbulletinperson copy = (Tbulletinperson) super.clone();
            copy.pk = new TbulletinpersonKey(pk.getIdentificacion(), pk.getClistacontrol(), pk.getFhasta(), pk.getFproceso());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
