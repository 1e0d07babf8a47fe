// Stand-in entity key of the platform: a city of a province of a country.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcityKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpais;
    private String cprovincia;
    private String cciudad;
    private Timestamp fhasta;

    public TcityKey() {
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcityKey)) {
            return false;
        }
        TcityKey other = (TcityKey) pOther;
        return Objects.equals(cpais, other.cpais) && Objects.equals(cprovincia, other.cprovincia) && Objects.equals(cciudad, other.cciudad) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpais, cprovincia, cciudad, fhasta);
    }
}
