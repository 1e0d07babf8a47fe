// Stand-in entity of the platform: the solidary accounts of an account, as a view (read only).
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name = "TCUENTASSOLIDARIAS")
public class Vviewcommonaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VviewcommonaccountKey pk;
    @Column(name = "CCUENTA_SOLIDARIA", insertable = false, updatable = false)
    private String ccuenta_solidaria;
}
