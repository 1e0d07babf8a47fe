// Stand-in entity key of the platform: a type of document of a type of person, by language.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersondocumentypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipopersona;
    private Integer ctipodocumentopersona;
    private Timestamp fhasta;

    public TpersondocumentypeKey() {
    }

    public TpersondocumentypeKey(String pCidioma, String pCtipopersona, Integer pCtipodocumentopersona, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.ctipopersona = pCtipopersona;
        this.ctipodocumentopersona = pCtipodocumentopersona;
        this.fhasta = pFhasta;
    }

    public void setCidioma(String pCidioma) {
        this.cidioma = pCidioma;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String pCtipopersona) {
        this.ctipopersona = pCtipopersona;
    }

    public Integer getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TpersondocumentypeKey)) {
            return false;
        }
        TpersondocumentypeKey other = (TpersondocumentypeKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(ctipopersona, other.ctipopersona) && Objects.equals(ctipodocumentopersona, other.ctipodocumentopersona) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ctipopersona, ctipodocumentopersona, fhasta);
    }
}
