// Stand-in entity key of the platform: a step of an order of use of funds.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TorderviewfoundsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cordenutilizacionfondos;
    private Integer secuencia;
    private String categoria;
    private String cgrupobalance;

    public TorderviewfoundsKey() {
    }

    public TorderviewfoundsKey(Integer pCordenutilizacionfondos, Integer pSecuencia, String pCategoria, String pCgrupobalance) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
        this.secuencia = pSecuencia;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
    }

    public Integer getCordenutilizacionfondos() {
        return cordenutilizacionfondos;
    }

    public void setCordenutilizacionfondos(Integer pCordenutilizacionfondos) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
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
        if (!(pOther instanceof TorderviewfoundsKey)) {
            return false;
        }
        TorderviewfoundsKey other = (TorderviewfoundsKey) pOther;
        return Objects.equals(cordenutilizacionfondos, other.cordenutilizacionfondos) && Objects.equals(secuencia, other.secuencia) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cordenutilizacionfondos, secuencia, categoria, cgrupobalance);
    }
}
