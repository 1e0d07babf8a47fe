// Stand-in entity key of the platform: a term account.
package com.torravio.hb.persistence.acco.term;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtermaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtermaccountKey)) {
            return false;
        }
        TtermaccountKey other = (TtermaccountKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta);
    }
}
