// Stand-in entity key of the platform: an item of a transaction and its description.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TitemtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private Timestamp fhasta;

    public TitemtransactionKey() {
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TitemtransactionKey)) {
            return false;
        }
        TitemtransactionKey other = (TitemtransactionKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(ctransaccion, other.ctransaccion) && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(rubro, other.rubro) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro, fhasta);
    }
}
