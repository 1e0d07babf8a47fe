// Stand-in entity of the platform: the authorization limit of a role in an office of a branch.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRUTAROLES")
public class Trouterole implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrouteroleKey pk;
    private BigDecimal cupoautorizacion;

    public Trouterole() {
    }

    public TrouteroleKey getPk() {
        return pk;
    }

    public void setPk(TrouteroleKey pPk) {
        this.pk = pPk;
    }

    public BigDecimal getCupoautorizacion() {
        return cupoautorizacion;
    }
}
