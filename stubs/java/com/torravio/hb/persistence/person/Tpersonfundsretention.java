// Stand-in entity of the platform: a retention of funds of a person ordered by an authority.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONARETENCIONFONDOS")
public class Tpersonfundsretention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonfundsretentionKey pk;
    private BigDecimal montooriginal;
    private BigDecimal montopendiente;
    private BigDecimal montoretenido;
    private String cusuario;
    private Date fcontable;
    private Integer csucursal;
    private Integer coficina;

    public Tpersonfundsretention() {
    }

    public TpersonfundsretentionKey getPk() {
        return pk;
    }

    public void setPk(TpersonfundsretentionKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getMontooriginal() {
        return montooriginal;
    }

    public void setMontooriginal(BigDecimal pMontooriginal) {
        this.montooriginal = pMontooriginal;
    }

    public BigDecimal getMontopendiente() {
        return montopendiente;
    }

    public void setMontopendiente(BigDecimal pMontopendiente) {
        this.montopendiente = pMontopendiente;
    }

    public BigDecimal getMontoretenido() {
        return montoretenido;
    }

    public void setMontoretenido(BigDecimal pMontoretenido) {
        this.montoretenido = pMontoretenido;
    }

    public void setCusuario(String pCusuario) {
        this.cusuario = pCusuario;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }
}
