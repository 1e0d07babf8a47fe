// Stand-in entity key of the platform: an end-of-day process that ran for a company, subsystem and transaction on an accounting date.
package com.torravio.hb.persistence.batch;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcontrolbatchprocessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private Date fcontable;

    public TcontrolbatchprocessKey() {
    }

    public TcontrolbatchprocessKey(Integer pCpersona_compania, String pCsubsistema, String pCtransaccion, Date pFcontable) {
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.fcontable = pFcontable;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcontrolbatchprocessKey)) {
            return false;
        }
        TcontrolbatchprocessKey other = (TcontrolbatchprocessKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(fcontable, other.fcontable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, ctransaccion, fcontable);
    }
}
