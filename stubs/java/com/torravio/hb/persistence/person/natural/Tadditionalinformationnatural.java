// Stand-in entity of the platform: the additional data of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALINFORMACIONADICIONAL")
public class Tadditionalinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TadditionalinformationnaturalKey pk;
    private Timestamp fdesde;
    private String cpais_nacimiento;
    private Integer cprofesion;
    private Integer cniveleducacion;
    private String ocupacargopublico;
    private String relacionsectorpublico;

    public Tadditionalinformationnatural() {
    }

    public Tadditionalinformationnatural(TadditionalinformationnaturalKey pPk, Timestamp pFdesde, String pCpais_nacimiento) {
        this.pk = pPk;
        this.fdesde = pFdesde;
        this.cpais_nacimiento = pCpais_nacimiento;
    }

    public TadditionalinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TadditionalinformationnaturalKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setCpais_nacimiento(String pCpais_nacimiento) {
        this.cpais_nacimiento = pCpais_nacimiento;
    }

    public void setCprofesion(Integer pCprofesion) {
        this.cprofesion = pCprofesion;
    }

    public void setCniveleducacion(Integer pCniveleducacion) {
        this.cniveleducacion = pCniveleducacion;
    }

    public String getOcupacargopublico() {
        return ocupacargopublico;
    }

    public String getRelacionsectorpublico() {
        return relacionsectorpublico;
    }
}
