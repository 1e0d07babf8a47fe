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

    public TcityKey(String pCpais, String pCprovincia, String pCciudad, Timestamp pFhasta) {
        this.cpais = pCpais;
        this.cprovincia = pCprovincia;
        this.cciudad = pCciudad;
        this.fhasta = pFhasta;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String pCpais) {
        this.cpais = pCpais;
    }

    public String getCprovincia() {
        return cprovincia;
    }

    public void setCprovincia(String pCprovincia) {
        this.cprovincia = pCprovincia;
    }

    public String getCciudad() {
        return cciudad;
    }

    public void setCciudad(String pCciudad) {
        this.cciudad = pCciudad;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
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
