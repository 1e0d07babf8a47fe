// Stand-in entity of the platform: a demand-deposit product.
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTOCAPTACIONESVISTA")
public class Tviewproduct implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewproductKey pk;
    private String cheques;
    private String libreta;
    private String permitecreditovista;
    private String estadocuenta;
    private String pagainteres;
    private String cbasecalculo_activa;
    private String cbasecalculo_pasiva;
    private Integer cfrecuencia_capitalizacion;
    private Integer cfrecuencia_corte;
    private Integer diacorte;
    private Integer diasinmovilizacion;
    private Integer cfrecuencia_ahorro;
    private Integer periodosahorro;
    private Integer cordenutilizacionfondos;
    private String compensacionservicio;

    public Tviewproduct() {
    }

    public TviewproductKey getPk() {
        return pk;
    }

    public void setPk(TviewproductKey pPk) {
        this.pk = pPk;
    }

    public String getCheques() {
        return cheques;
    }

    public void setCheques(String pCheques) {
        this.cheques = pCheques;
    }

    public String getLibreta() {
        return libreta;
    }

    public void setLibreta(String pLibreta) {
        this.libreta = pLibreta;
    }

    public String getPermitecreditovista() {
        return permitecreditovista;
    }

    public void setPermitecreditovista(String pPermitecreditovista) {
        this.permitecreditovista = pPermitecreditovista;
    }

    public String getPagainteres() {
        return pagainteres;
    }

    public void setPagainteres(String pPagainteres) {
        this.pagainteres = pPagainteres;
    }

    public String getCbasecalculo_activa() {
        return cbasecalculo_activa;
    }

    public void setCbasecalculo_activa(String pCbasecalculo_activa) {
        this.cbasecalculo_activa = pCbasecalculo_activa;
    }

    public String getCbasecalculo_pasiva() {
        return cbasecalculo_pasiva;
    }

    public void setCbasecalculo_pasiva(String pCbasecalculo_pasiva) {
        this.cbasecalculo_pasiva = pCbasecalculo_pasiva;
    }

    public Integer getCfrecuencia_capitalizacion() {
        return cfrecuencia_capitalizacion;
    }

    public void setCfrecuencia_capitalizacion(Integer pCfrecuencia_capitalizacion) {
        this.cfrecuencia_capitalizacion = pCfrecuencia_capitalizacion;
    }

    public Integer getCfrecuencia_corte() {
        return cfrecuencia_corte;
    }

    public void setCfrecuencia_corte(Integer pCfrecuencia_corte) {
        this.cfrecuencia_corte = pCfrecuencia_corte;
    }

    public Integer getDiacorte() {
        return diacorte;
    }

    public void setDiacorte(Integer pDiacorte) {
        this.diacorte = pDiacorte;
    }

    public Integer getDiasinmovilizacion() {
        return diasinmovilizacion;
    }

    public void setDiasinmovilizacion(Integer pDiasinmovilizacion) {
        this.diasinmovilizacion = pDiasinmovilizacion;
    }

    public Integer getCfrecuencia_ahorro() {
        return cfrecuencia_ahorro;
    }

    public void setCfrecuencia_ahorro(Integer pCfrecuencia_ahorro) {
        this.cfrecuencia_ahorro = pCfrecuencia_ahorro;
    }

    public Integer getPeriodosahorro() {
        return periodosahorro;
    }

    public void setPeriodosahorro(Integer pPeriodosahorro) {
        this.periodosahorro = pPeriodosahorro;
    }

    public Integer getCordenutilizacionfondos() {
        return cordenutilizacionfondos;
    }

    public void setCordenutilizacionfondos(Integer pCordenutilizacionfondos) {
        this.cordenutilizacionfondos = pCordenutilizacionfondos;
    }

    public String getCompensacionservicio() {
        return compensacionservicio;
    }

    public void setCompensacionservicio(String pCompensacionservicio) {
        this.compensacionservicio = pCompensacionservicio;
    }

    /** "1" when the account (or the product's accounts) get statements. */
    public String getEstadocuenta() {
        return estadocuenta;
    }

    public void setEstadocuenta(String pEstadocuenta) {
        this.estadocuenta = pEstadocuenta;
    }
}
