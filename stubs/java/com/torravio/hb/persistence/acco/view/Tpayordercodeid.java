// Stand-in entity of the platform: a payment order's code.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TCODIGOSORDENPAGOID")
public class Tpayordercodeid implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The id, column CCODIGOORDENPAGO. */
    @Id
    @Column(name = "CCODIGOORDENPAGO")
    private String pk;

    public Tpayordercodeid() {
    }
}
