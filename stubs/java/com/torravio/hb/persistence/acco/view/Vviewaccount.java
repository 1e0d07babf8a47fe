// Stand-in entity of the platform: the view accounts of each of their persons (read only).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "VCUENTASVISTA")
public class Vviewaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VviewaccountKey pk;
    private String nombrecuenta;
    private String cgrupoproducto;
    private String cproducto;
    private String cmoneda;
    private String ccondicionoperativa;
    private String cestatuscuenta;

    public VviewaccountKey getPk() {
        return pk;
    }

    public String getNombrecuenta() {
        return nombrecuenta;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }
}
