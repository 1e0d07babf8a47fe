// Stand-in entity key of the platform: an office of a branch.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbranchofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;

    public TbranchofficeKey() {
    }

    public TbranchofficeKey(Integer pCpersona_compania, Integer pCsucursal, Integer pCoficina) {
        this.cpersona_compania = pCpersona_compania;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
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

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TbranchofficeKey)) {
            return false;
        }
        TbranchofficeKey other = (TbranchofficeKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csucursal, other.csucursal) && Objects.equals(coficina, other.coficina);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csucursal, coficina);
    }
}
