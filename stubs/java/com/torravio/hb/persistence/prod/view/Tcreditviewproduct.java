// Stand-in entity of the platform: the view-credit terms of a demand-deposit product.
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTOCREDITOVISTA")
public class Tcreditviewproduct implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcreditviewproductKey pk;
    private Integer diasgraciapago;
    private Integer numeropagosvencidos;

    public Tcreditviewproduct() {
    }

    public TcreditviewproductKey getPk() {
        return pk;
    }

    public void setPk(TcreditviewproductKey pPk) {
        this.pk = pPk;
    }

    public Integer getDiasgraciapago() {
        return diasgraciapago;
    }

    public Integer getNumeropagosvencidos() {
        return numeropagosvencidos;
    }

    public void setNumeropagosvencidos(Integer pNumeropagosvencidos) {
        this.numeropagosvencidos = pNumeropagosvencidos;
    }
}
