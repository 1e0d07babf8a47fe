// Stand-in entity of the platform: a person of an account-opening request and the person's relation with the product.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDPERSONAS")
public class Tpersonsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonsolicitudeKey pk;
    private String crelacionproducto;

    public Tpersonsolicitude() {
    }

    public Tpersonsolicitude(TpersonsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public TpersonsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TpersonsolicitudeKey pPk) {
        this.pk = pPk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String pCrelacionproducto) {
        this.crelacionproducto = pCrelacionproducto;
    }
}
