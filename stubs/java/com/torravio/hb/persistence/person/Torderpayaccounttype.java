// Stand-in entity of the platform: a type of account of a payment order, in a language.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSCUENTAORDENPAGO")
public class Torderpayaccounttype implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TorderpayaccounttypeKey pk;

    public Torderpayaccounttype() {
    }
}
