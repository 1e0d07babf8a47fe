// Stand-in entity of the platform: a row of a report's staging table of many text parameters.
package com.torravio.hb.persistence.rep;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONSULTAREPORTEMULTIPARAMETRO")
public class Treportmultiparameter implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreportmultiparameterKey pk;
    private Timestamp fdesde;
    private String parametro1;
    private String parametro2;
    private String parametro3;
    private String parametro4;
    private String parametro5;
    private String parametro6;
    private String parametro7;
    private String parametro8;
    private String parametro9;
    private String parametro10;
    private String parametro11;
    private String parametro12;
    private String parametro13;
    private String parametro14;
    private String parametro15;
    private String parametro16;
    private String parametro17;
    private String parametro18;
    private String parametro19;
    private String parametro20;
    private String parametro21;
    private String parametro22;
    private String parametro23;
    private String parametro24;
    private String parametro25;
    private String parametro26;

    public Treportmultiparameter() {
    }

    public Treportmultiparameter(TreportmultiparameterKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TreportmultiparameterKey getPk() {
        return pk;
    }

    public void setPk(TreportmultiparameterKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public void setParametro1(String pParametro1) {
        this.parametro1 = pParametro1;
    }

    public void setParametro2(String pParametro2) {
        this.parametro2 = pParametro2;
    }

    public void setParametro3(String pParametro3) {
        this.parametro3 = pParametro3;
    }

    public void setParametro4(String pParametro4) {
        this.parametro4 = pParametro4;
    }

    public void setParametro5(String pParametro5) {
        this.parametro5 = pParametro5;
    }

    public void setParametro6(String pParametro6) {
        this.parametro6 = pParametro6;
    }

    public void setParametro7(String pParametro7) {
        this.parametro7 = pParametro7;
    }

    public void setParametro8(String pParametro8) {
        this.parametro8 = pParametro8;
    }

    public void setParametro9(String pParametro9) {
        this.parametro9 = pParametro9;
    }

    public void setParametro10(String pParametro10) {
        this.parametro10 = pParametro10;
    }

    public void setParametro11(String pParametro11) {
        this.parametro11 = pParametro11;
    }

    public void setParametro12(String pParametro12) {
        this.parametro12 = pParametro12;
    }

    public void setParametro13(String pParametro13) {
        this.parametro13 = pParametro13;
    }

    public void setParametro14(String pParametro14) {
        this.parametro14 = pParametro14;
    }

    public void setParametro15(String pParametro15) {
        this.parametro15 = pParametro15;
    }

    public void setParametro16(String pParametro16) {
        this.parametro16 = pParametro16;
    }

    public void setParametro17(String pParametro17) {
        this.parametro17 = pParametro17;
    }

    public void setParametro18(String pParametro18) {
        this.parametro18 = pParametro18;
    }

    public void setParametro19(String pParametro19) {
        this.parametro19 = pParametro19;
    }

    public void setParametro20(String pParametro20) {
        this.parametro20 = pParametro20;
    }

    public void setParametro21(String pParametro21) {
        this.parametro21 = pParametro21;
    }

    public void setParametro22(String pParametro22) {
        this.parametro22 = pParametro22;
    }

    public void setParametro23(String pParametro23) {
        this.parametro23 = pParametro23;
    }

    public void setParametro24(String pParametro24) {
        this.parametro24 = pParametro24;
    }

    public void setParametro25(String pParametro25) {
        this.parametro25 = pParametro25;
    }

    public void setParametro26(String pParametro26) {
        this.parametro26 = pParametro26;
    }
}
