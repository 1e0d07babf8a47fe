// Stand-in entity of the platform: the detail of a balance category.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCATEGORIASDETALLE")
public class Tcategorydetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategorydetailKey pk;
    private String comando_calculo;
    private String principal;
    private String efectivo;

    public Tcategorydetail() {
    }

    public TcategorydetailKey getPk() {
        return pk;
    }

    public void setPk(TcategorydetailKey pPk) {
        this.pk = pPk;
    }

    public String getComando_calculo() {
        return comando_calculo;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String pPrincipal) {
        this.principal = pPrincipal;
    }
}
