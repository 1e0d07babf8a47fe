// Stand-in entity of the platform: a term account.
package com.torravio.hb.persistence.acco.term;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAPLAZO")
public class Ttermaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtermaccountKey pk;
    private Date fvencimiento;
}
