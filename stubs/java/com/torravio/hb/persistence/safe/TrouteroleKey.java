// Stand-in entity key of the platform: the authorization limit of a role in an office of a branch.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrouteroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private Integer crol;
    private Timestamp fhasta;

    public TrouteroleKey() {
    }

    public TrouteroleKey(Integer pCpersona_compania, Integer pCsucursal, Integer pCoficina, Integer pCrol, Timestamp pFhasta) {
        this.cpersona_compania = pCpersona_compania;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
        this.crol = pCrol;
        this.fhasta = pFhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TrouteroleKey)) {
            return false;
        }
        TrouteroleKey other = (TrouteroleKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csucursal, other.csucursal) && Objects.equals(coficina, other.coficina) && Objects.equals(crol, other.crol) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csucursal, coficina, crol, fhasta);
    }
}
