// Stand-in entity key of the platform: a reason of a check status by language.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcheckstatusmotiveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cestatuscheque;
    private String cmotivoestatuscheque;
    private String cidioma;
    private Timestamp fhasta;

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcheckstatusmotiveKey)) {
            return false;
        }
        TcheckstatusmotiveKey other = (TcheckstatusmotiveKey) pOther;
        return Objects.equals(cestatuscheque, other.cestatuscheque) && Objects.equals(cmotivoestatuscheque, other.cmotivoestatuscheque)
                && Objects.equals(cidioma, other.cidioma) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cestatuscheque, cmotivoestatuscheque, cidioma, fhasta);
    }
}
