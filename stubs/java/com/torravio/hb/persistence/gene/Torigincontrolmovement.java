// Stand-in entity of the platform: the control of the origin of a message's movements: its review and qualification.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOORIGENCONTROL")
public class Torigincontrolmovement implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TorigincontrolmovementKey pk;
    private Timestamp fdesde;
    private Date frevision;
    private String cusuario;
    private Integer ccalificacionmovimiento;
    private String observaciones;
    private String operacioninusual;

    public Torigincontrolmovement() {
    }

    public Torigincontrolmovement(TorigincontrolmovementKey pPk, Timestamp pFdesde, Date pFrevision, String pCusuario) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.frevision = pFrevision;
        this.cusuario = pCusuario;
    }

    public TorigincontrolmovementKey getPk() {
        return pk;
    }

    public void setCcalificacionmovimiento(Integer pCcalificacionmovimiento) {
        this.ccalificacionmovimiento = pCcalificacionmovimiento;
    }

    public void setObservaciones(String pObservaciones) {
        this.observaciones = pObservaciones;
    }

    public void setOperacioninusual(String pOperacioninusual) {
        this.operacioninusual = pOperacioninusual;
    }
}
