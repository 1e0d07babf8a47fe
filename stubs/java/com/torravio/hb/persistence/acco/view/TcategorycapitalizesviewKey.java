// Stand-in entity key of the platform: a balance category that demand-deposit accounts capitalize.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcategorycapitalizesviewKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoria;
    private String cgrupobalance;

    public TcategorycapitalizesviewKey() {
    }

    public TcategorycapitalizesviewKey(String pCategoria, String pCgrupobalance) {
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TcategorycapitalizesviewKey)) {
            return false;
        }
        TcategorycapitalizesviewKey other = (TcategorycapitalizesviewKey) pOther;
        return Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance);
    }
}
