// Stand-in entity of the platform: the heading of a transaction of a batch: the document it carries and the result of its posting.
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTETRANSACCIONENCABEZADOS")
public class Theadlinetransactionlote implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TheadlinetransactionloteKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String numerodocumento;
    private String cresultado;
    private String cresultadoreverso;
    private String descripcionadicional;
    private String cestatuscheque;
    private Integer cmotivoestatuscheque;
    private String textoerror;
    private String textoerrorreverso;
    private String modotransaccion;
    private Date fcontable;
    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private Date fechalote_camara;
    private Long numerolote_camara;
    private Long secuencialote_camara;
    private String numeromensajereverso;

    public Theadlinetransactionlote() {
    }

    public Theadlinetransactionlote(TheadlinetransactionloteKey pPk, String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
            Date pFcontable, Integer pCpersona_compania, Integer pCsucursal, Integer pCoficina) {
        this.pk = pPk;
        this.csubsistema = pCsubsistema;
        this.ctransaccion = pCtransaccion;
        this.versiontransaccion = pVersiontransaccion;
        this.fcontable = pFcontable;
        this.cpersona_compania = pCpersona_compania;
        this.csucursal = pCsucursal;
        this.coficina = pCoficina;
    }

    public TheadlinetransactionloteKey getPk() {
        return pk;
    }

    public void setPk(TheadlinetransactionloteKey pPk) {
        this.pk = pPk;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String pCsubsistema) {
        this.csubsistema = pCsubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String pCtransaccion) {
        this.ctransaccion = pCtransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String pVersiontransaccion) {
        this.versiontransaccion = pVersiontransaccion;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String pNumerodocumento) {
        this.numerodocumento = pNumerodocumento;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String pCresultado) {
        this.cresultado = pCresultado;
    }

    public void setCresultadoreverso(String pCresultadoreverso) {
        this.cresultadoreverso = pCresultadoreverso;
    }

    public void setDescripcionadicional(String pDescripcionadicional) {
        this.descripcionadicional = pDescripcionadicional;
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

    public String getTextoerror() {
        return textoerror;
    }

    public void setTextoerror(String pTextoerror) {
        this.textoerror = pTextoerror;
    }

    /** A copy of this row with a copy of its key, so that changing the copy's key leaves this row's alone. */
    public Object cloneMe() {
        try {
            Theadlinetransactionlote copy = (Theadlinetransactionlote) super.clone();
            copy.pk = pk == null ? null : new TheadlinetransactionloteKey(pk.getFechalote(), pk.getNumerolote(), pk.getStransaccion());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setTextoerrorreverso(String pTextoerrorreverso) {
        this.textoerrorreverso = pTextoerrorreverso;
    }

    public String getModotransaccion() {
        return modotransaccion;
    }

    public void setModotransaccion(String pModotransaccion) {
        this.modotransaccion = pModotransaccion;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date pFcontable) {
        this.fcontable = pFcontable;
    }
    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer pCpersona_compania) {
        this.cpersona_compania = pCpersona_compania;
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
    public Date getFechalote_camara() {
        return fechalote_camara;
    }

    public void setFechalote_camara(Date pFechalote_camara) {
        this.fechalote_camara = pFechalote_camara;
    }
    public Long getNumerolote_camara() {
        return numerolote_camara;
    }

    public void setNumerolote_camara(Long pNumerolote_camara) {
        this.numerolote_camara = pNumerolote_camara;
    }
    public Long getSecuencialote_camara() {
        return secuencialote_camara;
    }

    public void setSecuencialote_camara(Long pSecuencialote_camara) {
        this.secuencialote_camara = pSecuencialote_camara;
    }

    public void setNumeromensajereverso(String pNumeromensajereverso) {
        this.numeromensajereverso = pNumeromensajereverso;
    }
}
