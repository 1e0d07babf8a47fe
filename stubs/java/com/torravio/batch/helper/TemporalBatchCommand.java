// Stand-in for the platform's temporal batch command: a step of the end of day that queues the accounts of a process.
package com.torravio.batch.helper;

import com.torravio.dto.batch.BatchRequest;

public interface TemporalBatchCommand {

    /** Queues accounts or does the step's work; the platform calls it after executeAction. */
    void execute(BatchRequest pBatchRequest) throws Exception;

    /** The step's action: the code of the process whose accounts it queued, or null. */
    String executeAction(BatchRequest pBatchRequest) throws Exception;
}
