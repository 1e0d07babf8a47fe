package com.torravio.view.batch.process.acco.cut;

import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.TransactionHelper;

/**
 * Releases the blocked savings of the batch's account, as the programmed savings do, with no new
 * term for the released amounts.
 */
public class NoBlockAmountSavings extends NoBlockAmountSavingsProgrammed {

	@Override
	public void execute(BatchRequest pBatchRequest, FinancialRequest pFinancialRequest) throws Exception {
		execute(TransactionHelper.getTransactionData().getAccount(pBatchRequest.getCompany(), pBatchRequest.getAccount()),
				pFinancialRequest, false);
	}
}
