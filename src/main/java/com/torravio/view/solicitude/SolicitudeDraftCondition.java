package com.torravio.view.solicitude;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.solicitude.common.AbstractSolicitude;

/**
 * Completa las condiciones de giro de una solicitud.
 */
public class SolicitudeDraftCondition {
    private Integer internalSequence;

    public SolicitudeDraftCondition(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    /**
     * Stamps the solicitude number on the draft-condition records of this sequence; nothing happens when
     * the request has no TSOLICITUDCONDICIONESGIRO table.
     */
    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
        stamp(pAbstractSolicitude, "TSOLICITUDCONDICIONESGIRO", internalSequence);
    }

    /** Stamps the solicitude number on the records of one table of the request that belong to a sequence. */
    static void stamp(AbstractSolicitude pAbstractSolicitude, String pTable, Integer pInternalSequence) throws Exception {
        Table table = pAbstractSolicitude.getRequest().findTableByName(pTable);
        if (table != null) {
            for (Record recordFormulario : table.getRecords()) {
                Integer sequence = (Integer) BeanManager.convertObject(recordFormulario.findFieldByName("SECUENCIA").getValue(), Integer.class);
                // A record with an empty SECUENCIA counts as belonging to this instance's sequence.
                if (sequence == null) {
                    sequence = pInternalSequence;
                }
                if (sequence.compareTo(pInternalSequence) == 0) {
                    recordFormulario.findFieldByNameCreate(pTable + ".CSOLICITUD").setValue(pAbstractSolicitude.getSolicitudenumber());
                }
            }
        }
    }
}
