// Stand-in entity key of the platform: a person on a control list by identification.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TbulletinpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identificacion;
    private String clistacontrol;
    private Timestamp fhasta;
    private Date fproceso;

    public TbulletinpersonKey() {
    }

    public TbulletinpersonKey(String pIdentificacion, String pClistacontrol, Timestamp pFhasta, Date pFproceso) {
        this.identificacion = pIdentificacion;
        this.clistacontrol = pClistacontrol;
        this.fhasta = pFhasta;
        this.fproceso = pFproceso;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String pIdentificacion) {
        this.identificacion = pIdentificacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date pFproceso) {
        this.fproceso = pFproceso;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TbulletinpersonKey)) {
            return false;
        }
        TbulletinpersonKey other = (TbulletinpersonKey) pOther;
        return Objects.equals(identificacion, other.identificacion) && Objects.equals(clistacontrol, other.clistacontrol) && Objects.equals(fhasta, other.fhasta) && Objects.equals(fproceso, other.fproceso);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identificacion, clistacontrol, fhasta, fproceso);
    }

    public String getClistacontrol() {
        return clistacontrol;
    }
}
