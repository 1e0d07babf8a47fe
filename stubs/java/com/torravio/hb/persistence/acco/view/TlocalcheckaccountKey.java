// Stand-in entity key of the platform: a local check deposited in an account.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlocalcheckaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rutatransito;
    private String cuentagirada;
    private Long numerocheque;
    private String particion;
    private Timestamp freal;

    public TlocalcheckaccountKey() {
    }

    public TlocalcheckaccountKey(String pRutatransito, String pCuentagirada, Long pNumerocheque, String pParticion, Timestamp pFreal) {
        this.rutatransito = pRutatransito;
        this.cuentagirada = pCuentagirada;
        this.numerocheque = pNumerocheque;
        this.particion = pParticion;
        this.freal = pFreal;
    }

    /** The key as the module writes it: the partition before the check's number. */
    public TlocalcheckaccountKey(String pRutatransito, String pCuentagirada, String pParticion, Long pNumerocheque, Timestamp pFreal) {
        this(pRutatransito, pCuentagirada, pNumerocheque, pParticion, pFreal);
    }

    public String getRutatransito() {
        return rutatransito;
    }

    public void setRutatransito(String pRutatransito) {
        this.rutatransito = pRutatransito;
    }

    public String getCuentagirada() {
        return cuentagirada;
    }

    public void setCuentagirada(String pCuentagirada) {
        this.cuentagirada = pCuentagirada;
    }

    public Long getNumerocheque() {
        return numerocheque;
    }

    public void setNumerocheque(Long pNumerocheque) {
        this.numerocheque = pNumerocheque;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String pParticion) {
        this.particion = pParticion;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setFreal(Timestamp pFreal) {
        this.freal = pFreal;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TlocalcheckaccountKey)) {
            return false;
        }
        TlocalcheckaccountKey other = (TlocalcheckaccountKey) pOther;
        return Objects.equals(rutatransito, other.rutatransito) && Objects.equals(cuentagirada, other.cuentagirada) && Objects.equals(numerocheque, other.numerocheque) && Objects.equals(particion, other.particion) && Objects.equals(freal, other.freal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rutatransito, cuentagirada, numerocheque, particion, freal);
    }
}
