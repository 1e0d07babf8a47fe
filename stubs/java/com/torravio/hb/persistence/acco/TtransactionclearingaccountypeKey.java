// Stand-in entity key of the platform: the transaction that confirms or returns checks of a clearing account type.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtransactionclearingaccountypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer ctipocuentacamara;
    private String tipochequecamara;
    private Timestamp fhasta;

    public TtransactionclearingaccountypeKey() {
    }

    public TtransactionclearingaccountypeKey(Integer pCtipocuentacamara, String pTipochequecamara, Timestamp pFhasta) {
        this.ctipocuentacamara = pCtipocuentacamara;
        this.tipochequecamara = pTipochequecamara;
        this.fhasta = pFhasta;
    }

    public void setCtipocuentacamara(Integer pCtipocuentacamara) {
        this.ctipocuentacamara = pCtipocuentacamara;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp pFhasta) {
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TtransactionclearingaccountypeKey)) {
            return false;
        }
        TtransactionclearingaccountypeKey other = (TtransactionclearingaccountypeKey) pOther;
        return Objects.equals(ctipocuentacamara, other.ctipocuentacamara) && Objects.equals(tipochequecamara, other.tipochequecamara) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctipocuentacamara, tipochequecamara, fhasta);
    }
}
