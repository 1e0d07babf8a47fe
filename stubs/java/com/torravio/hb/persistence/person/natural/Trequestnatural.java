// Stand-in entity of the platform: what a product requires of a natural person.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREQUERIDONATURALES")
public class Trequestnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrequestnaturalKey pk;
    private String requiereautorizacion;
    private String telefonos;
    private String direcciones;
    private String bienesinmuebles;
    private String datostrabajo;
    private String rentafija;
    private String rentavariable;
    private String vehiculos;
    private String otrosactivos;
    private String ingresosegresos;
    private String cuentasbancarias;
    private String tarjetascredito;
    private String prestamos;
    private Integer edadminima;
    private Integer edadmaxima;
    private String permitemenoredad;

    public Trequestnatural() {
    }

    public TrequestnaturalKey getPk() {
        return pk;
    }

    public void setPk(TrequestnaturalKey pPk) {
        this.pk = pPk;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }

    public Integer getEdadminima() {
        return edadminima;
    }

    public Integer getEdadmaxima() {
        return edadmaxima;
    }

    public String getPermitemenoredad() {
        return permitemenoredad;
    }

    public String getTelefonos() {
        return telefonos;
    }

    public String getDirecciones() {
        return direcciones;
    }

    public String getBienesinmuebles() {
        return bienesinmuebles;
    }

    public String getDatostrabajo() {
        return datostrabajo;
    }

    public String getRentafija() {
        return rentafija;
    }

    public String getRentavariable() {
        return rentavariable;
    }

    public String getVehiculos() {
        return vehiculos;
    }

    public String getOtrosactivos() {
        return otrosactivos;
    }

    public String getIngresosegresos() {
        return ingresosegresos;
    }

    public String getCuentasbancarias() {
        return cuentasbancarias;
    }

    public String getTarjetascredito() {
        return tarjetascredito;
    }

    public String getPrestamos() {
        return prestamos;
    }
}
