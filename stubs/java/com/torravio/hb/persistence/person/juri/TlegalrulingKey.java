// Stand-in entity key of the platform: a legal ruling (providence) that orders retentions.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlegalrulingKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeroprovidencia;
    private Timestamp fhasta;

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlegalrulingKey)) {
            return false;
        }
        TlegalrulingKey other = (TlegalrulingKey) pOther;
        return Objects.equals(numeroprovidencia, other.numeroprovidencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeroprovidencia, fhasta);
    }
}
