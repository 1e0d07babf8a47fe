// Stand-in entity key of the platform: a movement of a posted message.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer stransaccion;

    public TmovementKey() {
    }

    public TmovementKey(String pNumeromensaje, Integer pStransaccion) {
        this.numeromensaje = pNumeromensaje;
        this.stransaccion = pStransaccion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public Integer getStransaccion() {
        return stransaccion;
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof TmovementKey && Objects.equals(numeromensaje, ((TmovementKey) pOther).numeromensaje)
                && Objects.equals(stransaccion, ((TmovementKey) pOther).stransaccion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, stransaccion);
    }
}
