// Stand-in entity of the platform: a system parameter of a company.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAPARAMETROSSISTEMA")
public class Tsystemparametercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    private Timestamp fdesde;
    private String valortexto;
    private BigDecimal valornumerico;
    private Date valorfecha;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pPk) {
        this.pk = pPk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp pFdesde) {
        this.fdesde = pFdesde;
    }

    public String getValortexto() {
        return valortexto;
    }

    public void setValortexto(String pValortexto) {
        this.valortexto = pValortexto;
    }

    public BigDecimal getValornumerico() {
        return valornumerico;
    }

    public Date getValorfecha() {
        return valorfecha;
    }
}
