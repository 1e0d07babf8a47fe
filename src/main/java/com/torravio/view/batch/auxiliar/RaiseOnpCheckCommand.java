/*
 * Marks accounts that have pending checks for the ONP raise process of an accounting date. execute
 * has getAccounts scroll the HQL query into rSet. For each distinct account and company pair, it
 * records a process-view account entry with the RAISE_ONP_CHECKS code and the request's
 * transaction data, then closes the cursor in finally. executeAction does nothing and returns
 * null.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.batch.helper.ProcessAccountHelper;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.ScrollableResults;

public class RaiseOnpCheckCommand implements TemporalBatchCommand {

	private ScrollableResults rSet;
	/**
	 * Matches current checks (fhasta at the default expiry) whose status deadline falls on or
	 * before the next accounting date, that have no return date and whose status is not OND, ORD
	 * or PAB. The checks must be on current accounts not in status 004. Column 0 is the account
	 * and column 1 the company.
	 */
	private static final String HQL_RAISE_CHECK = " select distinct chq.pk.ccuenta,chq.pk.cpersona_compania "
                                                + "from com.torravio.hb.persistence.acco.view.Tcheck chq, "
                                                + " com.torravio.hb.persistence.acco.Taccount cta "
                                                + " where chq.pk.fhasta = :v_timestamp and chq.ftopeestatus <= :dateto " 
                                                + " and chq.fdevolucionestatus is null "
                                                + " and chq.cestatuscheque not in ('OND','ORD','PAB') "
                                                + " and cta.pk.ccuenta = chq.pk.ccuenta "
                                                + " and cta.pk.fhasta = :v_timestamp "
                                                + " and cta.cestatuscuenta <> '004' ";

    @Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

		try {
			// Fills rSet, which the loop below and the finally block then read.
			this.getAccounts(pBatchRequest);
			if (rSet==null)
				return;
			while(rSet.next()){
						// The row follows the select order, account code first and company second,
						// while the helper's constructor takes company first.
						Object[] obj = rSet.get();
						ProcessAccountHelper pah = new ProcessAccountHelper((Integer)obj[1],
						        (String)obj[0]);
						pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),
                                ProcessTypes.RAISE_ONP_CHECKS.getProcess(), null, SubsystemTypes.VIEW,
                                pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(),
                                pBatchRequest.getTransactionversion());
			}
		} finally {
			// Closing in finally releases the cursor even when saving an entry throws.
			if(rSet!=null) rSet.close();
		}

	}

	private void getAccounts(BatchRequest pBatchRequest)
	throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_RAISE_CHECK);
		utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		rSet=utilHB.getScroll();

	}

	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}



}
