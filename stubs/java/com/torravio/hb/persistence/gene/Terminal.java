// Stand-in entity of the platform: a terminal of the platform and its address.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTERMINALES")
public class Terminal implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TerminalKey pk;
    private String ipaddress;

    public Terminal() {
    }

    public TerminalKey getPk() {
        return pk;
    }

    public void setPk(TerminalKey pPk) {
        this.pk = pPk;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String pIpaddress) {
        this.ipaddress = pIpaddress;
    }
}
