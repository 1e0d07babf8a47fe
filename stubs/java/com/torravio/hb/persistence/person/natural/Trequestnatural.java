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

    public void setRequiereautorizacion(String pRequiereautorizacion) {
        this.requiereautorizacion = pRequiereautorizacion;
    }

    public Integer getEdadminima() {
        return edadminima;
    }

    public void setEdadminima(Integer pEdadminima) {
        this.edadminima = pEdadminima;
    }

    public Integer getEdadmaxima() {
        return edadmaxima;
    }

    public void setEdadmaxima(Integer pEdadmaxima) {
        this.edadmaxima = pEdadmaxima;
    }

    public String getPermitemenoredad() {
        return permitemenoredad;
    }

    public void setPermitemenoredad(String pPermitemenoredad) {
        this.permitemenoredad = pPermitemenoredad;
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

    public String getBienesinmuebles() {
        return bienesinmuebles;
    }

    public void setBienesinmuebles(String pBienesinmuebles) {
        this.bienesinmuebles = pBienesinmuebles;
    }

    public String getDatostrabajo() {
        return datostrabajo;
    }

    public void setDatostrabajo(String pDatostrabajo) {
        this.datostrabajo = pDatostrabajo;
    }

    public String getRentafija() {
        return rentafija;
    }

    public void setRentafija(String pRentafija) {
        this.rentafija = pRentafija;
    }

    public String getRentavariable() {
        return rentavariable;
    }

    public void setRentavariable(String pRentavariable) {
        this.rentavariable = pRentavariable;
    }

    public String getVehiculos() {
        return vehiculos;
    }

    public void setVehiculos(String pVehiculos) {
        this.vehiculos = pVehiculos;
    }

    public String getOtrosactivos() {
        return otrosactivos;
    }

    public void setOtrosactivos(String pOtrosactivos) {
        this.otrosactivos = pOtrosactivos;
    }

    public String getIngresosegresos() {
        return ingresosegresos;
    }

    public void setIngresosegresos(String pIngresosegresos) {
        this.ingresosegresos = pIngresosegresos;
    }

    public String getCuentasbancarias() {
        return cuentasbancarias;
    }

    public void setCuentasbancarias(String pCuentasbancarias) {
        this.cuentasbancarias = pCuentasbancarias;
    }

    public String getTarjetascredito() {
        return tarjetascredito;
    }

    public void setTarjetascredito(String pTarjetascredito) {
        this.tarjetascredito = pTarjetascredito;
    }

    public String getPrestamos() {
        return prestamos;
    }

    public void setPrestamos(String pPrestamos) {
        this.prestamos = pPrestamos;
    }
}
