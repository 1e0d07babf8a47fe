// Stand-in for the platform's newer maintenance command: the processor injects the request into the
// fields marked @In, then calls executeNormal, or executeReverse for a reversal.
package com.torravio.processor.maintenance;

import java.io.Serializable;

public abstract class MaintenanceCommandNG implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void executeNormal() throws Exception;

    public abstract void executeReverse() throws Exception;
}
