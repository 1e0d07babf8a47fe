/*
 * Queues every account found by a native balance query for the view subsystem's transfer-overdraw
 * process. getAccounts builds that query from a fixed base text plus a fragment stored in the
 * batch parameters for the current Hibernate dialect, binds it and keeps the scrollable cursor in
 * rSet. execute then walks the cursor, registers each account and company through
 * ProcessAccountHelper, and closes the cursor when the loop ends or fails.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.BatchParameters;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.batch.helper.ProcessAccountHelper;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.internal.SessionFactoryImpl;

public class TransferOverdrawCommand implements TemporalBatchCommand {

	/**
	 * Cursor opened by getAccounts and read and closed by execute, so getAccounts must run before
	 * the loop; it stays null if getAccounts fails before scroll.
	 */
	private ScrollableResults rSet;

	/**
	 * Selects each distinct account and company with a positive account-currency balance on a
	 * balance row whose fhasta is the bound expiry timestamp, in the bound partition, limited to
	 * the listed category, status, subsystem and balance-group codes; the group test compares
	 * strings. No clause closes the text, so the dialect fragment can append further conditions.
	 */
	private static final String SQL_TRANSFER_OVERDRAW = " select distinct bal.ccuenta,bal.cpersona_compania from tsaldos bal, tclasificacioncontableid c "
			+ "  where bal.csubsistema = c.csubsistema "
			+ " and bal.cclasificacioncontable  = c.cclasificacioncontable "
			+ " and bal.fhasta = :v_timestamp "
			+ " and bal.particion = :partition "
			+ " and bal.saldomonedacuenta > 0 "
			+ " and bal.ctiposaldocategoria = 'SAL' "
			+ " and bal.cestatuscuenta in ('VIG','SUS') "
			+ " and bal.csubsistema = '04' "
			+ " and bal.cgrupobalance < '4' ";

	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
		try {
			getAccounts(pBatchRequest);
			while (rSet.next()) {
				Object obj[] = rSet.get();
				// Columns follow the select order: index 0 is the account and index 1 the company,
				// converted to Integer through BeanManager.
				Integer cia = (Integer) BeanManager.convertObject(obj[1],Integer.class);
				String account = (String) obj[0];
				ProcessAccountHelper pah = new ProcessAccountHelper(cia,account);
				pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),
											ProcessTypes.TRANSFER_OVERDRAW.getProcess(),
											null,
											SubsystemTypes.VIEW,
											pBatchRequest.getTransactionSubsystem(),
											pBatchRequest.getTransactionCode(),
											pBatchRequest.getTransactionversion());
			}
		} finally {
			// The null check covers a failure inside getAccounts before the cursor was assigned.
			if (rSet != null) {
				rSet.close();
			}
		}
	}
	
	
	/* Appends the dialect-specific filter configured in the batch parameters to the base query */
	private void getAccounts(BatchRequest pBatchRequest) throws Exception {
		SessionFactoryImpl imp = (SessionFactoryImpl) Helper.getSession().getSessionFactory();
		// The key is the dialect's class name plus this suffix, so each database dialect reads its
		// own parameter entry.
		String key = imp.getDialect().getClass().getName() + ".TransferOverdraw";
		String sql = BatchParameters.getInstance().getStringValue(key);
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_TRANSFER_OVERDRAW + sql);
		qry.setString("partition", "299912");
		// The base text has no :dateto, so this binding serves the appended fragment.
		qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
		qry.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		rSet = qry.scroll();
	}
	
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}

}
