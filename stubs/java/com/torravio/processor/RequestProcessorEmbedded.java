// Stand-in for the platform's processor of a request sent from inside another: it runs the request as the maintenance processor does.
package com.torravio.processor;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceProcessor;

public class RequestProcessorEmbedded {

    private final Detail detail;

    public RequestProcessorEmbedded(Detail pDetail) {
        this.detail = pDetail;
    }

    /** The request's answer, once the commands of its subsystem, transaction and version have run on it. */
    public Detail process() throws Exception {
        return new MaintenanceProcessor().executeNormal(detail);
    }
}
