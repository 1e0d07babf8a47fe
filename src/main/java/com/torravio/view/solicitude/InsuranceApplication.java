package com.torravio.view.solicitude;

import com.torravio.solicitude.common.AbstractSolicitude;

/**
 * Completa los seguros de una solicitud.
 */
public class InsuranceApplication {
    private Integer internalSequence;

    public InsuranceApplication(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    /**
     * Stamps the solicitude number on the insurance records of this sequence; nothing happens when
     * the request has no TSOLICITUDSEGUROS table.
     */
    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
        SolicitudeDraftCondition.stamp(pAbstractSolicitude, "TSOLICITUDSEGUROS", internalSequence);
    }
}
