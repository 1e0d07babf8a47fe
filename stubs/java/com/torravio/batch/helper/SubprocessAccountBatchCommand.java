// Stand-in for the platform's subprocess of an account's batch: fills (or posts) the financial request of one account.
package com.torravio.batch.helper;

import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;

public interface SubprocessAccountBatchCommand {

    void execute(BatchRequest pBatchRequest, FinancialRequest pFinancialRequest) throws Exception;
}
