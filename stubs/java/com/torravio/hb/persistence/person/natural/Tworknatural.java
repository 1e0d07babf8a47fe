// Stand-in entity of the platform: a job of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALTRABAJO")
public class Tworknatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TworknaturalKey pk;
    private Timestamp fdesde;
    private Integer versioncontrol;
    private Integer cpersona_empleadora;
    private String nombreempleador;
    private Integer ccargopersona;
    private String propietario;
    private String tipocontrato;
    private String cargopublico;
    private BigDecimal sueldo;

    public Tworknatural() {
    }

    public Tworknatural(TworknaturalKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TworknaturalKey getPk() {
        return pk;
    }

    public void setPk(TworknaturalKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public void setCpersona_empleadora(Integer pCpersona_empleadora) {
        this.cpersona_empleadora = pCpersona_empleadora;
    }

    public void setNombreempleador(String pNombreempleador) {
        this.nombreempleador = pNombreempleador;
    }

    public void setCcargopersona(Integer pCcargopersona) {
        this.ccargopersona = pCcargopersona;
    }

    public void setPropietario(String pPropietario) {
        this.propietario = pPropietario;
    }

    public void setTipocontrato(String pTipocontrato) {
        this.tipocontrato = pTipocontrato;
    }

    public void setCargopublico(String pCargopublico) {
        this.cargopublico = pCargopublico;
    }

    public void setSueldo(BigDecimal pSueldo) {
        this.sueldo = pSueldo;
    }
}
