// Stand-in entity of the platform: a user who stands in for another of a company, up to a limit.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAUSUARIOSSUBROGADOS")
public class Tsubrogateusercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsubrogateusercompanyKey pk;
    /** The key's tipocupo, for queries that name it without the key; written only through the key. */
    @Column(name = "TIPOCUPO", insertable = false, updatable = false)
    private String tipocupo;
    private BigDecimal cupoautorizacion;

    public Tsubrogateusercompany() {
    }

    public TsubrogateusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsubrogateusercompanyKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getCupoautorizacion() {
        return cupoautorizacion;
    }
}
