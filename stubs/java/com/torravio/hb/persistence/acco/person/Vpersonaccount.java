// Stand-in entity of the platform: the holder of an account with the holder's identification and legal name.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "VPERSONACUENTA")
public class Vpersonaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private VpersonaccountKey pk;
    private String identificacion;
    private String nombrelegal;

    public Vpersonaccount() {
    }

    public VpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(VpersonaccountKey pPk) {
        this.pk = pPk;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String pIdentificacion) {
        this.identificacion = pIdentificacion;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String pNombrelegal) {
        this.nombrelegal = pNombrelegal;
    }
}
