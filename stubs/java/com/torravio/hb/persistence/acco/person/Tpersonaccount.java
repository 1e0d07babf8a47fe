// Stand-in entity of the platform: a person's relation to an account.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonaccountKey pk;
    private String crelacionproducto;
    private String titularidad;
    private BigDecimal participacion;
    private Timestamp fdesde;

    public Tpersonaccount() {
    }

    public Tpersonaccount(TpersonaccountKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(TpersonaccountKey pPk) {
        this.pk = pPk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String pCrelacionproducto) {
        this.crelacionproducto = pCrelacionproducto;
    }

    public void setParticipacion(BigDecimal pParticipacion) {
        this.participacion = pParticipacion;
    }

    public Object cloneMe() {
        try {
            Tpersonaccount copy = (Tpersonaccount) super.clone();
            copy.pk = new TpersonaccountKey(pk.getCpersona(), pk.getCcuenta(), pk.getFhasta(), pk.getCpersona_compania());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
