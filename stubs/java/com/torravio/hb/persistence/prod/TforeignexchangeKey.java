// Stand-in entity key of the platform: a registered foreign exchange deal, its direction and status.
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TforeignexchangeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer scambiodivisa;

    public TforeignexchangeKey() {
    }

    public TforeignexchangeKey(Integer pScambiodivisa) {
        this.scambiodivisa = pScambiodivisa;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof TforeignexchangeKey)) {
            return false;
        }
        TforeignexchangeKey other = (TforeignexchangeKey) pOther;
        return Objects.equals(scambiodivisa, other.scambiodivisa);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scambiodivisa);
    }
}
