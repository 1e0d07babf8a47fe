// Stand-in entity of the platform: the id of a remittance letter.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCARTASREMESASID")
public class Tremitletterid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TremitletteridKey pk;

    public Tremitletterid() {
    }

    public Tremitletterid(TremitletteridKey pPk) {
        this.pk = pPk;
    }

    public TremitletteridKey getPk() {
        return pk;
    }
}
