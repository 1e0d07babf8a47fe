// Stand-in entity key of the platform: a report written, its file and folder, numbered in the order written.
package com.torravio.hb.persistence.rep;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TlogreportsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer secuencia;

    public TlogreportsKey() {
    }

    public TlogreportsKey(Integer pCpersona_compania, String pCsubsistema, String pCtransaccion, String pVersiontransaccion, Integer pSecuencia) {
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.secuencia = pSecuencia;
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

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer pSecuencia) {
        this.secuencia = pSecuencia;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlogreportsKey)) {
            return false;
        }
        TlogreportsKey other = (TlogreportsKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, ctransaccion, versiontransaccion, secuencia);
    }
}
