// Stand-in entity of the platform: the identity of a checkbook of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUERASID")
public class Taccountcheckbookid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountcheckbookidKey pk;
    private Integer subcuenta;

    public Taccountcheckbookid() {
    }

    public Taccountcheckbookid(TaccountcheckbookidKey pPk) {
        this.pk = pPk;
    }

    public TaccountcheckbookidKey getPk() {
        return pk;
    }

    public void setPk(TaccountcheckbookidKey pPk) {
        this.pk = pPk;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }
}
