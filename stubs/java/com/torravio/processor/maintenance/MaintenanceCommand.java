// Stand-in for the platform's maintenance command: executeNormal, or executeReverse for a reversal.
package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;

public abstract class MaintenanceCommand {

    private String parameter;

    /** The parameter the platform's command mapping gives this command, or null. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String pParameter) {
        this.parameter = pParameter;
    }

    public abstract Detail executeNormal(Detail pDetail) throws Exception;

    public abstract Detail executeReverse(Detail pDetail) throws Exception;
}
