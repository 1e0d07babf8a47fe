// Stand-in entity of the platform: a transaction of the day, by its message id.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TUCITRANSACCIONESDIA")
public class TTransactionsByDay implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String numeromensaje;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer csucursal;
    private Integer coficina;
    private BigDecimal valor;

    public String getCsubsistema() {
        return csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public void setValor(BigDecimal pValor) {
        this.valor = pValor;
    }
}
