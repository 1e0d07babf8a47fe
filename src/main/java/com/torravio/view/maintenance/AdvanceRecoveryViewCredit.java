/*
 * Runs a batch recovery over a credit account's due balances. The account named in the CUENTA
 * field is loaded by account, default expiry timestamp and request company. If it exists, its
 * balance-view rows with a positive next-payment amount due on or before the accounting date are
 * passed to RecoveryViewCredit.process, together with the account and the request converted to a
 * batch FinancialRequest. Fresh BalanceData and TransactionData objects are registered through
 * static setters before that call and cleaned after it. Reversal leaves the request untouched.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.recovery.RecoveryViewCredit;

import java.util.List;


public class AdvanceRecoveryViewCredit extends MaintenanceCommand
{
	/**
	 * Selects balance rows of one account and company at the default expiry timestamp in one
	 * partition, keeping only those whose next payment is dated on or before :dateto and whose
	 * next-payment value is above zero.
	 */
	private static final String HQL_BALANCE = " from com.torravio.hb.persistence.acco.view.Tbalanceviewcredit bal "
	        + " where bal.pk.ccuenta = :account "
	        + " and bal.pk.fcontablehasta = :v_timestamp "
	        + " and bal.pk.particion = :partition "
	        + " and bal.pk.cpersona_compania  = :company "
	        + " and bal.fproximopago <= :dateto "
	        + " and bal.valorproximopago > 0 ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		String account = null;
		Field faccount = pDetail.findFieldByName("CUENTA");
		// A missing CUENTA field and a field with a null value both fail with DVI099, naming
		// CUENTA as the absent datum.
		if (faccount == null || faccount.getValue() == null)
            throw new TorravioException("DVI099","DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",new Object[]{"CUENTA"});
        account = (String) faccount.getValue();
		TaccountKey aKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class, aKey);
		// An account with no row for this key is skipped without error: nothing is processed and
		// the request comes back unchanged.
		if(taccount!=null)
		{
	        FinancialRequest financialRequest = pDetail.toFinancialRequest();
	        financialRequest.setBatch(true);
	        BalanceData balanceData = new BalanceData();
            TransactionBalance.setBalanceData(balanceData);
            TransactionData transactionData = new TransactionData();
            TransactionHelper.setTransactionData(transactionData);
	        RecoveryViewCredit recovery = new RecoveryViewCredit();
	        // The due-balance list may be empty; it is built from the same account string plus the
	        // request's company and accounting date.
	        recovery.process(financialRequest,taccount,getAccounts(pDetail, account));
	        balanceData.clean();
            transactionData.clean();
		}

		return pDetail;
	}

	private List<Tbalanceviewcredit> getAccounts(Detail pDetail,String pAccount) throws Exception
	{
		Integer company= pDetail.getCompany();
		List<Tbalanceviewcredit> lbalances=null;
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(AdvanceRecoveryViewCredit.HQL_BALANCE);
		// The partition is a fixed literal, so only rows stored under that partition are ever
		// picked up for recovery.
		utilHB.setString("partition", "299912");
		utilHB.setString("account", pAccount);
		utilHB.setInteger("company", company);
		utilHB.setDate("dateto", pDetail.getAccountingdate());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		lbalances=utilHB.getList(false);
		return lbalances;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		// Reversal does no work and returns the request exactly as received.
		return pDetail;
	}

}
