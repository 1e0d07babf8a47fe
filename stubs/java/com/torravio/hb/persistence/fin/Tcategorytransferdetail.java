// Stand-in entity of the platform: a balance a category's transfer moves, by account status, with its transaction and items.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIATRASPASOSDETALLE")
public class Tcategorytransferdetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategorytransferdetailKey pk;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro_credito;
    private Integer rubro_debito;
    private Integer rubro_reversodebito;
    private Integer rubro_reversocredito;

    public TcategorytransferdetailKey getPk() {
        return pk;
    }

    public String getCsubsistema_transaccion() {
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

    public Integer getRubro_reversodebito() {
        return rubro_reversodebito;
    }

    public Integer getRubro_reversocredito() {
        return rubro_reversocredito;
    }
}
