// Stand-in entity key of the platform: a charge item for a checkbook model and type.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcheckbooktariffKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmodelochequera;
    private String ctipochequera;
    private Integer cpersona_compania;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private Timestamp fhasta;

    public TcheckbooktariffKey() {
    }

    public TcheckbooktariffKey(String pCmodelochequera, String pCtipochequera, Integer pCpersona_compania, String pCsubsistema_transaccion, String pCtransaccion, String pVersiontransaccion, Integer pRubro, Timestamp pFhasta) {
        this.cmodelochequera = pCmodelochequera;
        this.ctipochequera = pCtipochequera;
        this.cpersona_compania = pCpersona_compania;
        this.csubsistema_transaccion = pCsubsistema_transaccion;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.rubro = pRubro;
        this.fhasta = pFhasta;
    }

    public String getCmodelochequera() {
        return cmodelochequera;
    }

    public void setCmodelochequera(String pCmodelochequera) {
        this.cmodelochequera = pCmodelochequera;
    }

    public String getCtipochequera() {
        return ctipochequera;
    }

    public void setCtipochequera(String pCtipochequera) {
        this.ctipochequera = pCtipochequera;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
        this.csubsistema_transaccion = pCsubsistema_transaccion;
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

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer pRubro) {
        this.rubro = pRubro;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcheckbooktariffKey)) {
            return false;
        }
        TcheckbooktariffKey other = (TcheckbooktariffKey) pOther;
        return Objects.equals(cmodelochequera, other.cmodelochequera) && Objects.equals(ctipochequera, other.ctipochequera) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema_transaccion, other.csubsistema_transaccion) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(rubro, other.rubro) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmodelochequera, ctipochequera, cpersona_compania, csubsistema_transaccion, ctransaccion, versiontransaccion, rubro, fhasta);
    }
}
