// Stand-in entity of the platform: a check of an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTACHEQUES")
public class Tcheck implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcheckKey pk;
    private Integer schequera;
    private Integer csucursal;
    private Integer coficina;
    private String cestatuscheque;
    private Integer cmotivoestatuscheque;
    private BigDecimal valorcheque;
    private String numeromensaje;
    private String numeromensaje_anterior;
    private Integer versioncontrol;
    private String nombrebeneficiario;
    private Date fcontable;
    private Date fprimerestatus;
    /** The key's fhasta, for queries that name it without the key; written only through the key. */
    @Column(name = "FHASTA", insertable = false, updatable = false)
    private Timestamp fhasta;
    private Date ftopeestatus;
    private Date fdevolucionestatus;
    private Timestamp ftransaccion;
    private BigDecimal multapendienteentrega;
    private Integer numerochequeoriginal;

    public Tcheck() {
    }

    public TcheckKey getPk() {
        if (pk != null) {
            pk.setSchequera(schequera);
        }
        return pk;
    }

    public void setPk(TcheckKey pPk) {
        this.pk = pPk;
    }

    public Integer getSchequera() {
        return schequera;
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

    public String getCestatuscheque() {
        return cestatuscheque;
    }

    public void setCestatuscheque(String pCestatuscheque) {
        this.cestatuscheque = pCestatuscheque;
    }

    public Integer getCmotivoestatuscheque() {
        return cmotivoestatuscheque;
    }

    public void setCmotivoestatuscheque(Integer pCmotivoestatuscheque) {
        this.cmotivoestatuscheque = pCmotivoestatuscheque;
    }

    public BigDecimal getValorcheque() {
        return valorcheque;
    }

    public void setValorcheque(BigDecimal pValorcheque) {
        this.valorcheque = pValorcheque;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String pNumeromensaje) {
        this.numeromensaje = pNumeromensaje;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer pVersioncontrol) {
        this.versioncontrol = pVersioncontrol;
    }

    public String getNombrebeneficiario() {
        return nombrebeneficiario;
    }

    public void setNombrebeneficiario(String pNombrebeneficiario) {
        this.nombrebeneficiario = pNombrebeneficiario;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }

    public void setFtransaccion(Timestamp pFtransaccion) {
        this.ftransaccion = pFtransaccion;
    }

    public BigDecimal getMultapendienteentrega() {
        return multapendienteentrega;
    }

    public void setMultapendienteentrega(BigDecimal pMultapendienteentrega) {
        this.multapendienteentrega = pMultapendienteentrega;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Tcheck copy = (Tcheck) super.clone();
            copy.pk = pk == null ? null : new TcheckKey(pk.getCcuenta(), pk.getNumerocheque(), pk.getFhasta(), pk.getCpersona_compania());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
