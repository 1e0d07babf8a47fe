// Stand-in entity of the platform: an account that draws on a credit line, and how much of the line it uses.
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLINEASCREDITOOPERACIONES")
public class Toperationcreditline implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ToperationcreditlineKey pk;
    private BigDecimal montoutilizado;

    public Toperationcreditline() {
    }

    public ToperationcreditlineKey getPk() {
        return pk;
    }

    public void setPk(ToperationcreditlineKey pPk) {
        this.pk = pPk;
    }

    /** A copy of this row that shares its key. */
    public Object cloneMe() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
