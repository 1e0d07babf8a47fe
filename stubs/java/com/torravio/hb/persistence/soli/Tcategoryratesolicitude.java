// Stand-in entity of the platform: the rate of a balance category of one sequence of an account-opening request.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDCATEGORIASTASAS")
public class Tcategoryratesolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoryratesolicitudeKey pk;
    private String cmoneda;
    private BigDecimal tasa;
    private String ctasareferencial;
    private BigDecimal tasabase;
    private String relacionmatematica;
    private BigDecimal margen;

    public Tcategoryratesolicitude() {
    }

    public TcategoryratesolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TcategoryratesolicitudeKey pPk) {
        this.pk = pPk;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public BigDecimal getTasa() {
        return tasa;
    }

    public String getCtasareferencial() {
        return ctasareferencial;
    }

    public BigDecimal getTasabase() {
        return tasabase;
    }

    public String getRelacionmatematica() {
        return relacionmatematica;
    }

    public BigDecimal getMargen() {
        return margen;
    }
}
