// Stand-in entity of the platform: the rates of an account's categories, a version per change of product.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTATASASCATEGORIAS")
public class Tcategoriesratesaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoriesratesaccountKey pk;

    public Tcategoriesratesaccount() {
    }

    /** A copy of the row under a copy of its key. */
    public Object cloneMe() {
        Tcategoriesratesaccount copy = new Tcategoriesratesaccount();
        copy.pk = (TcategoriesratesaccountKey) org.apache.commons.lang.SerializationUtils.clone(pk);
        return copy;
    }

    public TcategoriesratesaccountKey getPk() {
        return pk;
    }
}
