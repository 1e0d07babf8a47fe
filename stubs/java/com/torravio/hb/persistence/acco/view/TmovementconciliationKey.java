// Stand-in entity key of the platform: a movement of an account's conciliation at a cut.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementconciliationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Date fcorte;
    private String numerocomprobante;
    private Integer secuencia;
    private Timestamp fhasta;

    public TmovementconciliationKey() {
    }

    public TmovementconciliationKey(String pCcuenta, Integer pCpersona_compania, Date pFcorte, String pNumerocomprobante, Integer pSecuencia, Timestamp pFhasta) {
        this.ccuenta = pCcuenta;
        this.cpersona_compania = pCpersona_compania;
        this.fcorte = pFcorte;
        this.numerocomprobante = pNumerocomprobante;
        this.secuencia = pSecuencia;
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TmovementconciliationKey)) {
            return false;
        }
        TmovementconciliationKey other = (TmovementconciliationKey) pOther;
        return Objects.equals(ccuenta, other.ccuenta) && Objects.equals(cpersona_compania, other.cpersona_compania) && Objects.equals(fcorte, other.fcorte) && Objects.equals(numerocomprobante, other.numerocomprobante) && Objects.equals(secuencia, other.secuencia) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, fcorte, numerocomprobante, secuencia, fhasta);
    }
}
