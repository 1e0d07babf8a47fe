// Stand-in entity of the platform: the bank code under which a company orders its transfers.
package com.torravio.hb.persistence.service;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TJURIDICOCANALESTRANSFERENCIA")
public class Tjuridicalchanneltransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TjuridicalchanneltransferKey pk;

    public Tjuridicalchanneltransfer() {
    }

    public TjuridicalchanneltransferKey getPk() {
        return pk;
    }
}
