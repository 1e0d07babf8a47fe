// Stand-in entity of the platform: the address of a person to which an account's correspondence of a type goes.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPERSONADIRECCION")
public class Taddresspersonaccount implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaddresspersonaccountKey pk;
    private Timestamp fdesde;
    private Integer numerodireccion;
    private Integer versioncontrol;

    public Taddresspersonaccount() {
    }

    public Taddresspersonaccount(TaddresspersonaccountKey pPk, Timestamp pFdesde) {
        this.pk = pPk;
        this.fdesde = pFdesde;
    }

    public TaddresspersonaccountKey getPk() {
        return pk;
    }

    public void setNumerodireccion(Integer pNumerodireccion) {
        this.numerodireccion = pNumerodireccion;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public Object cloneMe() {
        try {
            Taddresspersonaccount copy = (Taddresspersonaccount) super.clone();
            copy.pk = new TaddresspersonaccountKey(pk.getCpersona(), pk.getCcuenta(), pk.getFhasta(), pk.getCpersona_compania(), pk.getCtipocorrespondencia());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
