// Stand-in entity of the platform: a bank's transit route.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRUTATRANSITO")
public class Ttrafficroute implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtrafficrouteKey pk;
    private String zonarutatransito;
    /** The code of the town the route leads to. */
    private Integer ccodigoplaza;

    public Ttrafficroute() {
    }

    public TtrafficrouteKey getPk() {
        return pk;
    }

    public void setPk(TtrafficrouteKey pPk) {
        this.pk = pPk;
    }

    public String getZonarutatransito() {
        return zonarutatransito;
    }

    public Integer getCcodigoplaza() {
        return ccodigoplaza;
    }
}
