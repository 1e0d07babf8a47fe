package com.torravio.view.batch.process.acco.cut;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;

/**
 * Capitalizes the provisioned interest of a savings account as the programmed savings do: the
 * passive interest, then the award interest, whole when the term ends, else after its reversal.
 */
public class CapitalizeAccountSavings extends CapitalizeAccountSavingsProgrammed {

	public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, boolean terminaPlazo) throws Exception {
		process(pFinancialRequest, pTaccount, terminaPlazo, BigDecimal.ZERO);
	}
}
