// Stand-in entity key of the platform: the maturation of a category of a subsystem, by category, balance group and account status.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategorymaturationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String categoria;
    private String cgrupobalance;
    private String cestatuscuenta;

    public String getCategoria() {
        return categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategorymaturationKey)) {
            return false;
        }
        TcategorymaturationKey other = (TcategorymaturationKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(categoria, other.categoria)
                && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(cestatuscuenta, other.cestatuscuenta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, categoria, cgrupobalance, cestatuscuenta);
    }
}
