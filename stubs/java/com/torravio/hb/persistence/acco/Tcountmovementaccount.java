// Stand-in entity of the platform: the debits and credits an account made with one transaction in a cut period.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACONTADORMOVIMIENTOS")
public class Tcountmovementaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcountmovementaccountKey pk;
    private Date fcalculodesde;
    private Date fcontablecalculo;
    private Integer numerodebitos;
    private Integer numerocreditos;

    public Tcountmovementaccount() {
    }

    public Tcountmovementaccount(TcountmovementaccountKey pPk, Date pFcalculodesde) {
        this.pk = pPk;
        this.fcalculodesde = pFcalculodesde;
    }

    public TcountmovementaccountKey getPk() {
        return pk;
    }

    public void setPk(TcountmovementaccountKey pPk) {
        this.pk = pPk;
    }

    public Date getFcalculodesde() {
        return fcalculodesde;
    }

    public void setFcontablecalculo(Date pFcontablecalculo) {
        this.fcontablecalculo = pFcontablecalculo;
    }

    public Integer getNumerodebitos() {
        return numerodebitos;
    }

    public void setNumerodebitos(Integer pNumerodebitos) {
        this.numerodebitos = pNumerodebitos;
    }

    public Integer getNumerocreditos() {
        return numerocreditos;
    }

    public void setNumerocreditos(Integer pNumerocreditos) {
        this.numerocreditos = pNumerocreditos;
    }
}
