/*
 * Applies an available amount against one pending receivable record of an account, posts the
 * charge as a financial transaction and keeps a history version of the record. processAccount
 * resets the fields with the account, transaction data, available amount and a database timestamp,
 * and the later steps read them. findAmountTransaction snapshots the record, asks getAmountToApply
 * how much to charge, adds the minimum when overdraft is flagged, and calls processTransaction and
 * then expireReceive only when the charge is positive. The value returned is what remains
 * available for the next record.
 */
package com.torravio.view.receive;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class RecoveyAccount {

	/**
	 * Amount still available; getAmountToApply lowers it as charges are taken, and processAccount
	 * returns what is left.
	 */
	private BigDecimal pendingammount;

	private FinancialRequest financialRequest;

	private FinancialTransaction financialTransaction;

	private TransactionData transactionData;

	private Taccount taccount;

	/**
	 * Taken once per call and used in expireReceive as the end of the old version's validity.
	 */
	private Timestamp vdateTo;

	/**
	 * Process the information of the receive table by account
	 * @param pFinancialRequest 
	 * @param pTaccount 
	 * @param pTreceiveaccount 
	 * @param pDisponibleAmount 
	 * @return remaining available amount
	 * @throws Exception 
	 */
	public BigDecimal processAccount(FinancialRequest pFinancialRequest,
			Taccount pTaccount, Treceiveaccount pTreceiveaccount,
			BigDecimal pDisponibleAmount) throws Exception {

		this.taccount = pTaccount;
		this.transactionData = TransactionHelper.getTransactionData();

		this.pendingammount = pDisponibleAmount;
		this.vdateTo = ApplicationDates.getDBTimestamp();

		// A record with nothing pending, zero or negative, is left untouched, and the full
		// available amount is returned.
		if (pTreceiveaccount.getMontopendiente().compareTo(Constant.BD_ZERO) > 0) {

			findAmountTransaction(pFinancialRequest, pTreceiveaccount);
		}

		return	this.pendingammount;
	}

	private void findAmountTransaction(FinancialRequest pFinancialRequest,
			Treceiveaccount treceiveaccount) throws Exception {

		BigDecimal balance = treceiveaccount.getMontopendiente();

		Treceiveaccount oldTreceiveaccount = null;

		boolean overdraw = false;

		// The snapshot is taken before any change, so the history version that expireReceive
		// stores keeps the pre-charge amounts.
		oldTreceiveaccount = (Treceiveaccount) treceiveaccount.cloneMe();

		balance = this.getAmountToApply(treceiveaccount, balance);

		if (treceiveaccount.getSobregira() != null
				&& treceiveaccount.getSobregira().compareTo("1") == 0
				&& treceiveaccount.getMontopendiente().compareTo(
						Constant.BD_ZERO) > 0) {

			// With overdraft flagged and something still pending, the minimum is charged on top
			// without lowering the available amount. Example: pending 50 and available 20 give an
			// applied 20 and pending 30; a minimum of 5 then gives a charge of 25 and pending 25.
			overdraw = true;
			BigDecimal minimum = treceiveaccount.getMinimoacobrar() != null
					? treceiveaccount.getMinimoacobrar() : Constant.BD_ZERO;
			balance = balance.add(minimum);

			treceiveaccount.setMontoultimocobro(balance);
			treceiveaccount.setMontopendiente(treceiveaccount
					.getMontopendiente().subtract(minimum));
		}

		if (balance.compareTo(Constant.BD_ZERO) > 0) {
			//crea transaccion por pendintes
			this.processTransaction(pFinancialRequest, treceiveaccount, balance,
					overdraw);
			//vencimiento de pendientes observar
			this.expireReceive(treceiveaccount, oldTreceiveaccount);
		}
	}

	private BigDecimal getAmountToApply(Treceiveaccount treceiveaccount,
			BigDecimal balance) throws Exception {

		// Charging proceeds when there is no minimum, when the available amount reaches the
		// minimum, or when overdraft is flagged. Otherwise the balance is returned as given and
		// the available amount is unchanged.
		if (treceiveaccount.getMinimoacobrar()==null || (this.pendingammount.compareTo(treceiveaccount.getMinimoacobrar()) >= 0
		        || (treceiveaccount.getSobregira() != null && treceiveaccount
		                .getSobregira().compareTo("1") == 0))) {

			// With cobroparcial "0", nothing is charged when the balance exceeds what is
			// available. Example: balance 30 and available 20 give 0, and 20 stays available. If
			// partial charging is allowed they give 20, leaving 0 available. A balance of 30 with
			// 100 available gives 30 and leaves 70.
			if (treceiveaccount.getCobroparcial() != null
			        && treceiveaccount.getCobroparcial().compareTo("0") == 0
			        && balance.compareTo(this.pendingammount) > 0) {
		        
		        balance = Constant.BD_ZERO;
		    } else if (balance.compareTo(this.pendingammount) >= 0) {
		        
		        balance = this.pendingammount;
		        this.pendingammount = Constant.BD_ZERO;
		    } else
		        this.pendingammount = this.pendingammount.subtract(balance);

			if (balance.compareTo(Constant.BD_ZERO) > 0) {

				treceiveaccount.setMontoultimocobro(balance);
				treceiveaccount.setMontopendiente(treceiveaccount
						.getMontopendiente().subtract(balance));

			}
		}
		return balance;
	}

	private void processTransaction(FinancialRequest pFinancialRequest,
			Treceiveaccount pTreceiveaccount, BigDecimal pAmmount, boolean pOverdraw)
			throws Exception {

		// Kept in a field because expireReceive reads its message number after posting.
		this.financialTransaction = this.transactionData
				.getFinancialTransaction();

		this.financialRequest = pFinancialRequest.cloneMe();

		this.financialRequest.cleanItems();

		// Subsystem 04 with transaction 6110 takes the record's expiry transaction codes. Any
		// other request takes its collection codes.
		if (this.financialRequest.getSubsystem().equals("04")
				&& this.financialRequest.getTransaction().equals("6110")) {
			this.financialRequest.setSubsystem(pTreceiveaccount
					.getCsubsistema_vencimiento());
			this.financialRequest.setTransaction(pTreceiveaccount
					.getCtransaccion_vencimiento());
			this.financialRequest.setVersion(pTreceiveaccount
					.getVersiontransaccion_vencimiento());
		} else {
			this.financialRequest.setSubsystem(pTreceiveaccount
					.getCsubsistema_cobro());
			this.financialRequest.setTransaction(pTreceiveaccount
					.getCtransaccion_cobro());
			this.financialRequest.setVersion(pTreceiveaccount
					.getVersiontransaccion_cobro());
		}
		// Overdraft charges are sent with mode I.
		if (pOverdraw) {

			this.financialRequest.setMode("I");
		}
        
		financialRequest.setDocument(pTreceiveaccount.getNumerodocumento());
		ItemRequest item = new ItemRequest(pTreceiveaccount.getRubro_cobro(),
				this.taccount.getPk().getCpersona_compania(), this.taccount
						.getPk().getCcuenta(), 0, pAmmount, pTreceiveaccount
						.getCmoneda());

		item.setConcept(pTreceiveaccount.getCconcepto());

        this.financialRequest.setDescription(pTreceiveaccount.getDetalle());
        
		this.financialRequest.addItem(item);

		// A batch request builds a new FinancialTransaction from the request and the current
		// balance data. Otherwise the current financial transaction processes it.
		if(financialRequest.isBatch())
			new FinancialTransaction(this.financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
		else
			TransactionHelper.getTransactionData().getFinancialTransaction()
				.processTransaction(this.financialRequest);
	}

	private void expireReceive(Treceiveaccount pTreceiveaccount,
			Treceiveaccount pOldTreceiveaccount) throws Exception {

		// The first message number is kept in numeromensaje_original. Later charges only replace
		// numeromensaje with the new transaction's number.
		if(pTreceiveaccount.getNumeromensaje_original()==null)
			pTreceiveaccount.setNumeromensaje_original(pTreceiveaccount.getNumeromensaje());
		pTreceiveaccount.setNumeromensaje(financialTransaction.getMessagenumber());
		pTreceiveaccount.setFcontable(this.transactionData.getAccountingdate());
		
		pTreceiveaccount.setFultimocobro(this.transactionData.getAccountingdate());
		// A record that still owes something gets a new fdesde, so its current version starts now.
		if (pTreceiveaccount.getMontopendiente().compareTo(Constant.BD_ZERO) > 0)
			pTreceiveaccount.setFdesde(ApplicationDates.getDBTimestamp());

		Helper.update(pTreceiveaccount);

		// The pre-charge snapshot is closed at the call's timestamp and given the matching
		// partition. It is then saved as history next to the updated current record.
		pOldTreceiveaccount.getPk().setFhasta(this.vdateTo);
		pOldTreceiveaccount.getPk().setFparticion(
				FormatDates.formatFPartition(this.vdateTo));

		Helper.getSession().saveOrUpdate(pOldTreceiveaccount);
	}

}
