/*
 * Posts a one-item financial transaction against the exchange account for a currency, as a charge
 * or a credit. The constructor stores the currency and amount and immediately looks up the account
 * with a native SQL query, so a session must be available at construction. initializedfinantial
 * must be called before executeNormal to build financialRequest from the detail. Each posting
 * method installs fresh TransactionData and BalanceData holders, replaces the request header and
 * items, builds a FinancialTransaction and flushes the session.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DebitCNostroCS extends MaintenanceCommand
{


	/**
	 * Matches accounts whose name starts with CANJE in the given currency; only the first row
	 * returned is used.
	 */
	public static final String SELECT_CUENTACANJE = " SELECT CCUENTA ,CMONEDA FROM TCUENTA WHERE NOMBRECUENTA   LIKE 'CANJE%' AND CMONEDA= :codmon";
	
	public String moneda;
	public BigDecimal importe;
	public String cuentaCanje;
	/**
	 * executeNormal charges when this is 1 and credits when it is 2; any other value posts
	 * nothing.
	 */
	public Integer fgoption=0;
	
	public FinancialRequest financialRequest;
	
	public DebitCNostroCS(String moneda, BigDecimal imp )throws Exception
	{
		
	   this.moneda = moneda;
	   this.importe = imp;
		chooseMoneda();
	}
	
	
	public void initializedfinantial(Detail pDetail) throws Exception
	{
		financialRequest = pDetail.toFinancialRequest();
	}

	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		if(fgoption==1){
		debitnostro(pDetail);
	     }
	   if(fgoption==2){
	    	abononostro(pDetail);}
		return pDetail;
		
	}
	
	
	/**
	 * If no row matches, cuentaCanje stays null and moneda keeps the constructor value; the scroll
	 * is closed in every case.
	 */
	public void chooseMoneda() throws Exception{
	try {	
		SQLQuery sql = Helper.getSession().createSQLQuery(SELECT_CUENTACANJE);
		sql.setString("codmon", moneda);
		ScrollableResults sr = sql.scroll();
		try {
        
		if(sr.next()){
		cuentaCanje = (String) BeanManager.convertObject(sr.get(0),String.class);   
		moneda      = (String) BeanManager.convertObject(sr.get(1),String.class);
        
		}
		} finally {
			sr.close();
		}
		}catch (Exception e) {
			throw e;
		}
		
	}
	
	
	/**
	 * Uses the CHARGE_NOSTRO event of subsystem "04" for the company to set the subsystem,
	 * transaction and version, and drops any items the detail carried.
	 */
	public void debitnostro(Detail pDetail) throws Exception
	{
	  try {
	  
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		
		if (TransactionHelper.getTransactionData() == null)
			fillThreadLocal();

		financialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("04","CHARGE_NOSTRO",pDetail.getCompany());
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		
		financialRequest.setMode("I");

		// The single item uses the exchange account, the standard subaccount and zero constants,
		// the looked-up currency and the stored amount.
		ItemRequest item = new ItemRequest(1,pDetail.getCompany(),cuentaCanje,Constant.BD_SUBACCOUNT,Constant.BD_ZERO,moneda);
		item.setConcept("281");
		item.setAmount(importe);
		financialRequest.addItem(item);
		
		// The transaction is built from the request and the two holders installed above; the
		// object itself is not kept.
		new FinancialTransaction(financialRequest,transactionData,balanceData);
		
		Helper.getSession().flush();
		
		}// cerrando el try
	  catch (Exception e) {
		throw e;
	 }
	
	}
	
	private void fillThreadLocal() throws Exception
	{
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	
	/**
	 * Same steps as debitnostro, but with the ABONO_NOSTRO event.
	 */
	public void abononostro(Detail pDetail) throws Exception
	{
		try {
		
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		
		if (TransactionHelper.getTransactionData() == null)
			fillThreadLocal();

		financialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("04","ABONO_NOSTRO",pDetail.getCompany());
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		
		financialRequest.setMode("I");

		ItemRequest item = new ItemRequest(1,pDetail.getCompany(),cuentaCanje,Constant.BD_SUBACCOUNT,Constant.BD_ZERO,moneda);
		item.setConcept("281");
		item.setAmount(importe);
		financialRequest.addItem(item);
		
		new FinancialTransaction(financialRequest,transactionData,balanceData);
		
		Helper.getSession().flush();
		
		}// cerrando el try
	  catch (Exception e) {
		throw e;
	     }
	}


	/**
	 * Reversal does nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
	
}
