// Stand-in entity key of the platform: a category of a subsystem whose expired balance is transferred.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategorytransferKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String categoria;
    private String cgrupobalance;

    public String getCsubsistema() {
        return csubsistema;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategorytransferKey)) {
            return false;
        }
        TcategorytransferKey other = (TcategorytransferKey) pOther;
        return Objects.equals(csubsistema, other.csubsistema) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, categoria, cgrupobalance);
    }
}
