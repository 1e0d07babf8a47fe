// Stand-in entity key of the platform: one movement that a financial request posted to an account.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer stransaccion;
    private String particion;

    public TmovementKey() {
    }

    public TmovementKey(String pNumeromensaje, Integer pStransaccion, String pParticion) {
        this.numeromensaje = pNumeromensaje;
        this.stransaccion = pStransaccion;
        this.particion = pParticion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Integer getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(Integer pStransaccion) {
        this.stransaccion = pStransaccion;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String pParticion) {
        this.particion = pParticion;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TmovementKey)) {
            return false;
        }
        TmovementKey other = (TmovementKey) pOther;
        return Objects.equals(numeromensaje, other.numeromensaje) && Objects.equals(stransaccion, other.stransaccion) && Objects.equals(particion, other.particion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, stransaccion, particion);
    }
}
