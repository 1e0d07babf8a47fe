// Stand-in entity key of the platform: a balance of one category of an account.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbalanceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private String categoria;
    private String cgrupobalance;
    private Integer subcuenta;
    private Integer sbalance;
    private Integer csucursal;
    private Integer coficina;
    private String cmoneda_cuenta;
    private Timestamp fhasta;
    /** The month (yyyyMM) of fhasta: 299912 for current rows. */
    private String particion;

    public TbalanceKey() {
    }

    public TbalanceKey(String pCcuenta, Integer pCpersona_compania, String pCategoria, String pCgrupobalance, Integer pSubcuenta, Integer pSbalance, Integer pCsucursal, Integer pCoficina, String pCmoneda_cuenta, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.categoria = pCategoria;
        this.cgrupobalance = pCgrupobalance;
        this.subcuenta = pSubcuenta;
        this.sbalance = pSbalance;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
        this.cmoneda_cuenta = pCmoneda_cuenta;
        this.fhasta = pFhasta;
        this.particion = partitionOf(pFhasta);
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String pCcuenta) {
        this.ccuenta = pCcuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String pCategoria) {
        this.categoria = pCategoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String pCgrupobalance) {
        this.cgrupobalance = pCgrupobalance;
    }

    public Integer getSubcuenta() {
        return subcuenta;
    }

    public void setSubcuenta(Integer pSubcuenta) {
        this.subcuenta = pSubcuenta;
    }

    public Integer getSbalance() {
        return sbalance;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    public String getCmoneda_cuenta() {
        return cmoneda_cuenta;
    }

    public void setCmoneda_cuenta(String pCmoneda_cuenta) {
        this.cmoneda_cuenta = pCmoneda_cuenta;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
        this.particion = partitionOf(pFhasta);
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String pParticion) {
        this.particion = pParticion;
    }

    private static String partitionOf(Timestamp pFhasta) {
        return pFhasta == null ? null : com.torravio.common.helper.FormatDates.formatFPartition(pFhasta);
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TbalanceKey)) {
            return false;
        }
        TbalanceKey other = (TbalanceKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(categoria, other.categoria) && Objects.equals(cgrupobalance, other.cgrupobalance) && Objects.equals(subcuenta, other.subcuenta) && Objects.equals(sbalance, other.sbalance) && Objects.equals(csucursal, other.csucursal) && Objects.equals(coficina, other.coficina) && Objects.equals(cmoneda_cuenta, other.cmoneda_cuenta) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, categoria, cgrupobalance, subcuenta, sbalance, csucursal, coficina, cmoneda_cuenta, fhasta);
    }
}
