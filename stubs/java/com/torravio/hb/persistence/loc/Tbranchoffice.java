// Stand-in entity of the platform: an office of a branch.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TOFICINASSUCURSAL")
public class Tbranchoffice implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbranchofficeKey pk;
    private String cpais;
    private String cprovincia;
    private String cciudad;
    private String rutatransito;
    private String establecimiento;

    public Tbranchoffice() {
    }

    public TbranchofficeKey getPk() {
        return pk;
    }

    public void setPk(TbranchofficeKey pPk) {
        this.pk = pPk;
    }

    public void setCpais(String pCpais) {
        this.cpais = pCpais;
    }

    public void setCprovincia(String pCprovincia) {
        this.cprovincia = pCprovincia;
    }

    public void setCciudad(String pCciudad) {
        this.cciudad = pCciudad;
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }
}
