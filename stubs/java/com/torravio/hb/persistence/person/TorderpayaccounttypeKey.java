// Stand-in entity key of the platform: a type of account of a payment order, in a language.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TorderpayaccounttypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipocuentaordenpago;
    private Timestamp fhasta;

    public TorderpayaccounttypeKey() {
    }

    public TorderpayaccounttypeKey(String pCidioma, String pCtipocuentaordenpago, Timestamp pFhasta) {
        this.cidioma = pCidioma;
        this.ctipocuentaordenpago = pCtipocuentaordenpago;
        this.fhasta = pFhasta;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TorderpayaccounttypeKey)) {
            return false;
        }
        TorderpayaccounttypeKey other = (TorderpayaccounttypeKey) pOther;
        return Objects.equals(cidioma, other.cidioma) && Objects.equals(ctipocuentaordenpago, other.ctipocuentaordenpago) && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, ctipocuentaordenpago, fhasta);
    }
}
