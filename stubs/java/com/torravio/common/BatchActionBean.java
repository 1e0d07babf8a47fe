// Stand-in for the platform's batch action: a process queued for an account on a date.
package com.torravio.common;

import java.io.Serializable;

public class BatchActionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String process;

    public BatchActionBean(String pProcess) {
        this.process = pProcess;
    }

    public String getProcess() {
        return process;
    }
}
