// Stand-in entity of the platform: what a product requires of a juridical person.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREQUERIDOJURIDICOS")
public class Tjuridicalrequired implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TjuridicalrequiredKey pk;
    private String requiereautorizacion;
    private String telefonos;
    private String direcciones;
    private String cuentasbancarias;
    private String clienteproveedor;
    private String estadofinanciero;

    public Tjuridicalrequired() {
    }

    public TjuridicalrequiredKey getPk() {
        return pk;
    }

    public void setPk(TjuridicalrequiredKey pPk) {
        this.pk = pPk;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }

    public String getTelefonos() {
        return telefonos;
    }

    public String getDirecciones() {
        return direcciones;
    }

    public String getCuentasbancarias() {
        return cuentasbancarias;
    }

    public String getClienteproveedor() {
        return clienteproveedor;
    }

    public String getEstadofinanciero() {
        return estadofinanciero;
    }
}
