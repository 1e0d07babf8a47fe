// Stand-in entity key of the platform: an official letter of a legal ruling.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlegalrulingdocumentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeroprovidencia;
    private String numerooficio;
    private Timestamp fhasta;

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlegalrulingdocumentKey)) {
            return false;
        }
        TlegalrulingdocumentKey other = (TlegalrulingdocumentKey) pOther;
        return Objects.equals(numeroprovidencia, other.numeroprovidencia) && Objects.equals(numerooficio, other.numerooficio) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeroprovidencia, numerooficio, fhasta);
    }
}
