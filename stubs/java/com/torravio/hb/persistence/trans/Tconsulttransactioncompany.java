// Stand-in entity of the platform: a transaction of a company whose debits without funds go to an officer's consult.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIATRANSACCIONESCONSULTA")
public class Tconsulttransactioncompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconsulttransactioncompanyKey pk;

    public Tconsulttransactioncompany() {
    }

    public TconsulttransactioncompanyKey getPk() {
        return pk;
    }

    public void setPk(TconsulttransactioncompanyKey pPk) {
        this.pk = pPk;
    }
}
