// Stand-in for the platform's wildcard matching of configuration rows: the row whose range holds a value.
package com.torravio.fin.common;

import com.torravio.hb.persistence.gene.Tclassificationrange;

import java.util.List;

public final class Wildcard {

    private static final Wildcard INSTANCE = new Wildcard();

    private Wildcard() {
    }

    public static Wildcard getInstance() {
        return INSTANCE;
    }

    /** The term range whose days from and to hold pDays (an open end holds any), or null. */
    public Tclassificationrange getTclassificationrange(List<Tclassificationrange> pRanges, int pDays, Object pAmount) {
        for (Tclassificationrange range : pRanges) {
            if ((range.getPlazodesde() == null || range.getPlazodesde() <= pDays)
                    && (range.getPlazohasta() == null || pDays <= range.getPlazohasta())) {
                return range;
            }
        }
        return null;
    }
}
