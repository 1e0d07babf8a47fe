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

    public void setRequiereautorizacion(String pRequiereautorizacion) {
        this.requiereautorizacion = pRequiereautorizacion;
    }

    public String getTelefonos() {
        return telefonos;
    }

    public void setTelefonos(String pTelefonos) {
        this.telefonos = pTelefonos;
    }

    public String getDirecciones() {
        return direcciones;
    }

    public void setDirecciones(String pDirecciones) {
        this.direcciones = pDirecciones;
    }

    public String getCuentasbancarias() {
        return cuentasbancarias;
    }

    public void setCuentasbancarias(String pCuentasbancarias) {
        this.cuentasbancarias = pCuentasbancarias;
    }

    public String getClienteproveedor() {
        return clienteproveedor;
    }

    public void setClienteproveedor(String pClienteproveedor) {
        this.clienteproveedor = pClienteproveedor;
    }

    public String getEstadofinanciero() {
        return estadofinanciero;
    }

    public void setEstadofinanciero(String pEstadofinanciero) {
        this.estadofinanciero = pEstadofinanciero;
    }
}
