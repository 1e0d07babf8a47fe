/*
 * Activates an immobilized account when a transaction touches it, and undoes this on reversal.
 * executeNormal takes the account of the first request item and, if it is immobilized, runs
 * InheritanceBalanced on a cloned request with the ongoing financial transaction. It then copies
 * the resulting sequence back and saves the account as ACTIVE, stamped with the message number.
 * executeReverse uses the two HQL queries to find the account stamped with the reversed message
 * and restore its status, reason and message number from the earlier version.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.common.InheritanceBalanced;
import com.torravio.view.common.ProcessTypes;

import java.util.List;

public class AutomaticActiveAccount implements BeginTransactionCommand {

	/**
	 * Finds the account row stamped with a given message number; executeNormal writes that stamp
	 * and fillAccounts queries it.
	 */
	public static final String HQL_ACCOUNT = "from com.torravio.hb.persistence.acco.Taccount T "
			+ "where T.numeromensaje=:vnumeromensaje ";
	
	/**
	 * Picks the account row whose versioncontrol is the highest among that account's rows with
	 * fhasta earlier than the default expiry timestamp. Both account parameters receive the same
	 * account number.
	 */
	public static final String HQL_ACC_REV = "from com.torravio.hb.persistence.acco.Taccount T "
			+ "where T.pk.ccuenta=:vAccount AND T.versioncontrol=(\tselect max(T.versioncontrol) from com.torravio.hb.persistence.acco.Taccount T "
			+ "\twhere T.pk.ccuenta=:vAccountAux and T.pk.fhasta < :v_timestamp) ";

	protected TransactionData transactionData;

	private Taccount taccount;

	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		fillAccount(pVoucher);
		// A missing account aborts the transaction with code DVI193.
		if (taccount == null) {
			throw new TorravioException("DVI193", "CUENTA  NO ENVIADA", new Object[] {});
		}

		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.IMMOBILIZED.getStatus()) == 0) {
			transactionData = TransactionHelper.getTransactionData();
			FinancialTransaction fnclTrnsction = transactionData.getFinancialTransaction();
			FinancialRequest financialRequest = fnclTrnsction.getFinancialRequest().cloneMe();
			InheritanceBalanced inheritanceBlced = new InheritanceBalanced();
			inheritanceBlced.process(financialRequest, taccount, AccountStatusTypes.ACTIVE.getStatus(),
					ProcessTypes.ACTIVEACCOUNT_IMMOBILIZE.getProcess(), fnclTrnsction);

			// The live request takes over the clone's sequence, so later movements continue
			// numbering from there.
			Integer sequencemovement = financialRequest.getSequencemovement();
			fnclTrnsction.getFinancialRequest().setSequencemovement(sequencemovement);

			taccount.setCestatuscuenta(AccountStatusTypes.ACTIVE.getStatus());
			// The message number is stored so executeReverse can find this account through
			// HQL_ACCOUNT.
			taccount.setNumeromensaje(fnclTrnsction.getMessagenumber());
			Helper.update(taccount);
		}
	}

	private void fillAccount(Voucher pVoucher) throws Exception {
		List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
		// Only the first item is used; an empty list makes get(0) throw IndexOutOfBoundsException.
		ItemRequest item = items.get(0);

		// The company comes from the request, not from the item.
		this.taccount = TransactionHelper.getTransactionData()
				.getAccount(pVoucher.getFinancialRequest().getCompany(), item.getAccount());
	}

	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {
		String vMensaje = pVoucher.getFinancialRequest().getMessageidreverse();

		taccount = fillAccounts(vMensaje);
		// If no account carries the reversed message number, reversal changes nothing.
		if (taccount != null) {
			Taccount taccountPrevious = fillAccountReverse(taccount.getPk().getCcuenta());

			// Status, status reason and message number are copied from the earlier version,
			// undoing the activation stamp.
			taccount.setCestatuscuenta(taccountPrevious.getCestatuscuenta());
			taccount.setCmotivoestatuscuenta(taccountPrevious.getCmotivoestatuscuenta());
			taccount.setNumeromensaje(taccountPrevious.getNumeromensaje());

			Helper.saveOrUpdate(taccount);
		}
	}

	public Taccount fillAccounts(String pMessage) throws Exception {

		UtilHB utilHB = new UtilHB(HQL_ACCOUNT);
		utilHB.setString("vnumeromensaje", pMessage);
		return (Taccount) utilHB.getObject();
	}

	public Taccount fillAccountReverse(String pAccount) throws Exception {

		UtilHB utilHB = new UtilHB(HQL_ACC_REV);
		utilHB.setString("vAccount", pAccount);
		utilHB.setString("vAccountAux", pAccount);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		return (Taccount) utilHB.getObject();
	}
}
