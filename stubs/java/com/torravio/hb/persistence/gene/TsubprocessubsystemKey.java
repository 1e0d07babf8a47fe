// Stand-in entity key of the platform: a subprocess (command) that a process of a subsystem runs for a transaction.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsubprocessubsystemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private String cproceso;
    private String comando;

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    /** The class of the subprocess's command. */
    public String getComando() {
        return comando;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TsubprocessubsystemKey)) {
            return false;
        }
        TsubprocessubsystemKey other = (TsubprocessubsystemKey) pOther;
        return Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(csubsistema_transaccion, other.csubsistema_transaccion) && Objects.equals(ctransaccion, other.ctransaccion)
                && Objects.equals(versiontransaccion, other.versiontransaccion) && Objects.equals(cproceso, other.cproceso)
                && Objects.equals(comando, other.comando);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, csubsistema_transaccion, ctransaccion, versiontransaccion, cproceso, comando);
    }
}
