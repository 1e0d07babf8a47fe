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
    private String pagainteres;
    private String cbasecalculo_activa;
    private String cbasecalculo_pasiva;
    private Integer cfrecuencia_capitalizacion;
    private Integer cfrecuencia_corte;
    private Integer diacorte;
    private Integer diasinmovilizacion;
    private Integer cfrecuencia_ahorro;
    private Integer periodosahorro;
    private Integer diasparacapitalizacion;
    private Integer cordenutilizacionfondos;
    private String compensacionservicio;
    private String generaautomatico;
    private String capitalizaencierre;
    private String capitalizaencorte;
    private String estadocuenta;
    private String sobrecheques;
    private String sobregirocontratado;
    private String sobregiroocasional;
    private String cestatuscuenta_inmovilizacion;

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

    public String getLibreta() {
        return libreta;
    }

    public String getPermitecreditovista() {
        return permitecreditovista;
    }

    public String getPagainteres() {
        return pagainteres;
    }

    public String getCbasecalculo_activa() {
        return cbasecalculo_activa;
    }

    public String getCbasecalculo_pasiva() {
        return cbasecalculo_pasiva;
    }

    public Integer getCfrecuencia_capitalizacion() {
        return cfrecuencia_capitalizacion;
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

    public Integer getCfrecuencia_ahorro() {
        return cfrecuencia_ahorro;
    }

    public Integer getPeriodosahorro() {
        return periodosahorro;
    }

    public Integer getDiasparacapitalizacion() {
        return diasparacapitalizacion;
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

    public String getGeneraautomatico() {
        return generaautomatico;
    }

    public String getCapitalizaencierre() {
        return capitalizaencierre;
    }

    public String getCapitalizaencorte() {
        return capitalizaencorte;
    }

    public String getEstadocuenta() {
        return estadocuenta;
    }

    public String getSobrecheques() {
        return sobrecheques;
    }

    public String getSobregirocontratado() {
        return sobregirocontratado;
    }

    public String getSobregiroocasional() {
        return sobregiroocasional;
    }

    public String getCestatuscuenta_inmovilizacion() {
        return cestatuscuenta_inmovilizacion;
    }
}
