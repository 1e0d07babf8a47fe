// Stand-in for the platform's account processor of the end of day: runs on each account queued for its processes.
package com.torravio.batch.helper;

import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;

import java.util.Map;

public interface ProcessorAccountBatchCommand {

    /** Runs on the account of the request's batch request, with the actions queued for it by process code. */
    void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception;

    /** Runs on one account outside the end of day. */
    void execute(GeneralRequest pGeneralRequest, String pAccount) throws Exception;
}
