// Stand-in entity of the platform: an account's registration with the credit bureau and its exemption.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAMATRICULACION")
public class Taccountregistration implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountregistrationKey pk;
    private Date faprobacion;
    private String matriculado;
    private Date finicioexencion;
    private Date ffinexencion;

    public Taccountregistration() {
    }

    public TaccountregistrationKey getPk() {
        return pk;
    }

    public void setPk(TaccountregistrationKey pPk) {
        this.pk = pPk;
    }

    public void setFaprobacion(Date pFaprobacion) {
        this.faprobacion = pFaprobacion;
    }

    public String getMatriculado() {
        return matriculado;
    }

    public void setMatriculado(String pMatriculado) {
        this.matriculado = pMatriculado;
    }

    public void setFinicioexencion(Date pFinicioexencion) {
        this.finicioexencion = pFinicioexencion;
    }

    public void setFfinexencion(Date pFfinexencion) {
        this.ffinexencion = pFfinexencion;
    }
}
