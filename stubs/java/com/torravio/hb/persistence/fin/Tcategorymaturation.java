// Stand-in entity of the platform: the maturation of a category: the transaction and the credit and debit items that move its balance to another term.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIASMADURACION")
public class Tcategorymaturation implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategorymaturationKey pk;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro_credito;
    private Integer rubro_debito;

    public TcategorymaturationKey getPk() {
        return pk;
    }

    /** The subsystem of the maturation's transaction. */
    public String getCsubsistema() {
        return csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public Integer getRubro_credito() {
        return rubro_credito;
    }

    public Integer getRubro_debito() {
        return rubro_debito;
    }
}
