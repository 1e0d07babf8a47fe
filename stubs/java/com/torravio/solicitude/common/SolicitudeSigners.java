// Stand-in for the platform's signers of an account-opening request: stamps the request's number on its signers of one sequence.
package com.torravio.solicitude.common;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class SolicitudeSigners {

    private final Integer internalSequence;

    public SolicitudeSigners(Integer pInternalSequence) {
        this.internalSequence = pInternalSequence;
    }

    /** Each record of TSOLICITUDFIRMANTES of this sequence (or none) gets the request's number. */
    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
        Table signers = pAbstractSolicitude.getRequest().findTableByName("TSOLICITUDFIRMANTES");
        if (signers == null) {
            return;
        }
        for (Record record : signers.getRecords()) {
            Integer sequence = record.findFieldByName("SECUENCIA") == null ? null
                    : BeanManager.convertObject(record.findFieldByName("SECUENCIA").getValue(), Integer.class);
            if (sequence == null || sequence.equals(internalSequence)) {
                record.findFieldByNameCreate("TSOLICITUDFIRMANTES.CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
            }
        }
    }
}
