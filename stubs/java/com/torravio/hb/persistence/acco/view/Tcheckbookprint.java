// Stand-in entity of the platform: a line of the checkbooks' print table.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCHEQUERASIMPRIMIR")
public class Tcheckbookprint implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcheckbookprintKey pk;
    private String cmodelochequera;
    private String ccuenta;
    private String primeralineapersonal;
    private String segundalineapersonal;
    private String rutatransito;
    private String nombreoficina;
    private String numeroinicial;
    private String cantidad;
    private String numerofinal;
    private String coficina;
    private String cruzado;
    private String talonario;
    private String cmoneda;
    private Integer numerochequeras;
    private String rutatransitobanco;
    private String rutatransitoextendida;
    private String codigocuentaextendida;
    private String constantefnalizacion;

    public Tcheckbookprint() {
    }

    public Tcheckbookprint(TcheckbookprintKey pPk) {
        this.pk = pPk;
    }

    public void setCmodelochequera(String pCmodelochequera) {
        this.cmodelochequera = pCmodelochequera;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public void setPrimeralineapersonal(String pPrimeralineapersonal) {
        this.primeralineapersonal = pPrimeralineapersonal;
    }

    public void setSegundalineapersonal(String pSegundalineapersonal) {
        this.segundalineapersonal = pSegundalineapersonal;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }

    public void setNombreoficina(String pNombreoficina) {
        this.nombreoficina = pNombreoficina;
    }

    public void setNumeroinicial(String pNumeroinicial) {
        this.numeroinicial = pNumeroinicial;
    }

    public void setCantidad(String pCantidad) {
        this.cantidad = pCantidad;
    }

    public void setNumerofinal(String pNumerofinal) {
        this.numerofinal = pNumerofinal;
    }

    public void setCoficina(String pCoficina) {
        this.coficina = pCoficina;
    }

    public void setCruzado(String pCruzado) {
        this.cruzado = pCruzado;
    }

    public void setTalonario(String pTalonario) {
        this.talonario = pTalonario;
    }

    public void setCmoneda(String pCmoneda) {
        this.cmoneda = pCmoneda;
    }

    public void setNumerochequeras(Integer pNumerochequeras) {
        this.numerochequeras = pNumerochequeras;
    }

    public void setRutatransitobanco(String pRutatransitobanco) {
        this.rutatransitobanco = pRutatransitobanco;
    }

    public void setRutatransitoextendida(String pRutatransitoextendida) {
        this.rutatransitoextendida = pRutatransitoextendida;
    }

    public void setCodigocuentaextendida(String pCodigocuentaextendida) {
        this.codigocuentaextendida = pCodigocuentaextendida;
    }

    public void setConstantefnalizacion(String pConstantefnalizacion) {
        this.constantefnalizacion = pConstantefnalizacion;
    }
}
