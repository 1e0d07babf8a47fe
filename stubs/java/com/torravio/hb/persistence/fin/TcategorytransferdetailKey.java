// Stand-in entity key of the platform: a balance a category's transfer moves, by account status, with its transaction and items.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategorytransferdetailKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;
    private String categoria_detalle;
    private String cgrupobalance_detalle;
    private String cestatuscuenta_actual;
    private String cestatuscuenta_paso;

    public String getCategoria() {
        return categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public String getCategoria_detalle() {
        return categoria_detalle;
    }

    public String getCgrupobalance_detalle() {
        return cgrupobalance_detalle;
    }

    public String getCestatuscuenta_actual() {
        return cestatuscuenta_actual;
    }

    public String getCestatuscuenta_paso() {
        return cestatuscuenta_paso;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategorytransferdetailKey)) {
            return false;
        }
        TcategorytransferdetailKey other = (TcategorytransferdetailKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(categoria_detalle, other.categoria_detalle) && Objects.equals(cgrupobalance_detalle, other.cgrupobalance_detalle) && Objects.equals(cestatuscuenta_actual, other.cestatuscuenta_actual) && Objects.equals(cestatuscuenta_paso, other.cestatuscuenta_paso);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, categoria_detalle, cgrupobalance_detalle, cestatuscuenta_actual, cestatuscuenta_paso);
    }
}
