// Stand-in entity of the platform: a signer of an amount of an account's draw condition.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACONDICIONESGIROFIRMANTES")
public class Taccountconditionswiresigner implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountconditionswiresignerKey pk;

    public Taccountconditionswiresigner() {
    }

    public TaccountconditionswiresignerKey getPk() {
        return pk;
    }

    public Object cloneMe() {
        try {
            Taccountconditionswiresigner copy = (Taccountconditionswiresigner) super.clone();
            copy.pk = new TaccountconditionswiresignerKey(pk.getCcuenta(), pk.getCpersona_compania(), pk.getCcondiciongiro(),
                    pk.getScondiciongiromonto(), pk.getCpersona(), pk.getFhasta());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
