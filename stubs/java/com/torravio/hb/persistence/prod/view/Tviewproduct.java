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
}
