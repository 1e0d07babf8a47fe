/*
 * Posts a single item for the TRANS_ABONO_PLANI event of the request's subsystem and company. The
 * item targets the first account in table TCUENTA, for the amount in VALOR and the currency in
 * MONEDA. executeNormal works on a clone that is given the IP address of the request's terminal.
 * It reuses the TransactionData and BalanceData already bound to the current thread, creating them
 * when absent. It also continues the sequence movement of any financial transaction already in
 * progress there. The original message id is written back to the request before it is returned.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;

public class FinantialImplementCuenta extends MaintenanceCommand{
	 /**
	  * Request and its TCUENTA table, kept as fields and reassigned on every executeNormal call
	  * before the account is read.
	  */
	 protected Detail request;
	protected Table tableAccount;
	private static final long serialVersionUID = 1L;
	public FinantialImplementCuenta() {
		super();
	}

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String msg = pDetail.getMessageid();
		Detail det = (Detail) pDetail.clone();
		
		// The terminal is read by its key with the default expiry timestamp. Its row must exist,
		// since the IP address is read from it directly.
		TerminalKey terk = new TerminalKey(det.getTerminal(),ApplicationDates.getDefaultExpiryTimestamp());
		Terminal terminal = (Terminal) Helper.getSession().get(Terminal.class, terk);
		det.setIpaddress(terminal.getIpaddress());	
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(det.getSubsystem(),EventTypes.TRANS_ABONO_PLANI.getEvent(), det.getCompany());

		FinancialRequest freq = det.toFinancialRequest();
		// Thread-bound data is reused when present, so this posting shares state with a
		// transaction already running on the thread. New data is created only when none is bound.
		if(TransactionHelper.getTransactionData() == null) {
			this.fillThreadLocal();
		}
		final TransactionData transactionData=TransactionHelper.getTransactionData();
		final BalanceData balanceData=TransactionBalance.getBalanceData();
		freq.setSequencemovement(this.returSecuenceMovement());
		freq.cleanItems();
		freq.setMode("N");
		freq.setSubsystem(event.getCsubsistema_transaccion());
		freq.setTransaction(event.getCtransaccion());		
		freq.setVersion(event.getVersiontransaccion());
		Integer vRubro = Constant.BD_ONE_INTEGER;
		request= pDetail;
		tableAccount = request.findTableByName("TCUENTA");
		// Only the first TCUENTA record is used, and its CCUENTA value must be a String.
		String vAccount =(String) tableAccount.findRecordByNumber(0).findFieldByName("CCUENTA").getValue();
		Integer vSubAccount = Constant.BD_ZERO_INTEGER;
		String valor=(String)det.findFieldByName("VALOR").getValue();
		// VALOR must be a String. It is trimmed before conversion, so " 25.50 " becomes 25.50.
		valor=valor.trim();
		BigDecimal vValor = (BigDecimal)BeanManager.convertObject(valor, BigDecimal.class);
		String vMoneda = (String) BeanManager.convertObject(det.findFieldByName("MONEDA").getValue(), String.class);
		
		ItemRequest item = new ItemRequest(vRubro,det.getCompany(),vAccount,vSubAccount,vValor,vMoneda);
		freq.addItem(item);	
		
		new FinancialTransaction(freq, transactionData, balanceData);
		
		// Restores the message id read at the start.
		pDetail.setMessageid(msg);
		return pDetail;
	}
	/**
	 * Secuencia de movimiento de la transaccion financiera en curso, o cero si no hay ninguna.
	 */
	private Integer returSecuenceMovement() throws Exception{
		// Needs TransactionData bound, which executeNormal ensures. If the bound transaction's
		// response reports sequence movement 3, this request is sent with 3.
		Integer sequenceMovement = 0;
		if(TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
			sequenceMovement = 0;
		} else {
			sequenceMovement =  TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse().getSequencemovement();
		}
		return sequenceMovement;
	}
	
	private void fillThreadLocal() throws Exception {
		final TransactionData transactionData=new TransactionData();
		final BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
