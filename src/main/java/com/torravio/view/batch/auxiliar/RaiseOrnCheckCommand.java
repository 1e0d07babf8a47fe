/*
 * Marks accounts with checks due for the ORN raise process of an accounting date. getAccounts
 * scrolls the query into rSet, and execute records one process-view account entry per distinct
 * account and company pair with the RAISE_ORN_CHECKS code. The cursor is closed in finally, and
 * executeAction returns null.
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

public class RaiseOrnCheckCommand implements TemporalBatchCommand {

	private ScrollableResults rSet;
	/**
	 * Unlike the ONP and PAB queries, this one has no check status filter and no account join. Any
	 * current check whose status deadline is on or before the next accounting date and that has no
	 * return date qualifies.
	 */
	private static final String HQL_RAISE_CHECK = " select distinct chq.pk.ccuenta,chq.pk.cpersona_compania "
                                                + "from com.torravio.hb.persistence.acco.view.Tcheck chq "
                                                + " where chq.pk.fhasta = :v_timestamp and chq.ftopeestatus <= :dateto "
                                                + " and chq.fdevolucionestatus is null ";

    @Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

		try {
			this.getAccounts(pBatchRequest);
			if (rSet==null)
				return;
			while(rSet.next()){
						// Column 0 holds the account code and column 1 the company, matching the
						// select order.
						Object[] obj = rSet.get();
						ProcessAccountHelper pah = new ProcessAccountHelper((Integer)obj[1],
								(String)obj[0]);
						pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),
								ProcessTypes.RAISE_ORN_CHECKS.getProcess(),
								null, SubsystemTypes.VIEW, pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(),
								pBatchRequest.getTransactionversion());
			}
		} finally {
			if(rSet!=null) rSet.close();
		}

	}

	private void getAccounts(BatchRequest pBatchRequest)
	throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_RAISE_CHECK);
		utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		rSet=utilHB.getScroll();

	}

	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}



}
