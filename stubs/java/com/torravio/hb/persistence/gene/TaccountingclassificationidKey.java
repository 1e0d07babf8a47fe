// Stand-in entity key of the platform: an accounting classification of a subsystem and its grace days.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountingclassificationidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String cclasificacioncontable;

    public String getCsubsistema() {
        return csubsistema;
    }

    public String getCclasificacioncontable() {
        return cclasificacioncontable;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TaccountingclassificationidKey)) {
            return false;
        }
        TaccountingclassificationidKey other = (TaccountingclassificationidKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(cclasificacioncontable, other.cclasificacioncontable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, cclasificacioncontable);
    }
}
