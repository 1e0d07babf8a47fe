/*
 * Reads an account by company and number, computes its balances at the default expiry date and
 * exposes them as text. execute writes ledger and available balances into the Detail, each with a
 * "C" or "D" sign flag. queryBalance returns only the available balance, and
 * QueryIntegratedAccountUba calls it with company 2. Both paths install a new BalanceData before
 * building AccountBalances.
 */
package com.torravio.view.query.unibanca;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;

public class QueryAccountBalanceUba extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		return execute(pDetail);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	public Detail execute(Detail pDetail) throws Exception {
		
		Taccount taccount;
		AccountBalances accountBalances = null;	
		String Account_1 = (String)pDetail.findFieldByNameCreate("CUENTA").getValue();	
		AccountHelper accountHelper = new AccountHelper();
		// An unknown account makes execute return null instead of the incoming Detail.
		taccount = accountHelper.getAccount(pDetail.getCompany(),Account_1);		
		if (taccount == null) {
			return null;
		}		
		TransactionBalance.setBalanceData(new BalanceData());
		accountBalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());
		if (accountBalances == null) {
			return pDetail;
		}
		
		String SCONTABLE = accountBalances.getAccountant().toString();
		String SDISPONIBLE = accountBalances.getAvailable().toString();
		
		pDetail.findFieldByNameCreate("SALDO_CONTABLE").setValue(SCONTABLE);
		pDetail.findFieldByNameCreate("SALDO_DISPONIBLE").setValue(SDISPONIBLE);
		
		/*Validacion del signo*/
	
		BigDecimal d1 = new BigDecimal(SCONTABLE);
		BigDecimal d2 = new BigDecimal(SDISPONIBLE);
		
		// Only a positive signum gives "C", so zero, for example 0.00, and negative balances both
		// give "D".
		if(d1.signum()==1){pDetail.findFieldByNameCreate("SALDO_CONTABLE_CD").setValue("C");}else{pDetail.findFieldByNameCreate("SALDO_CONTABLE_CD").setValue("D");}
		if(d2.signum()==1){pDetail.findFieldByNameCreate("SALDO_DISPONIBLE_CD").setValue("C");}else{pDetail.findFieldByNameCreate("SALDO_DISPONIBLE_CD").setValue("D");}		
		d1=null;
		d2=null;
		
		return pDetail;
	}
	
	/**
	 * Pruebas
	 */
	public static void main(String[]args){
		 try{
			 queryBalance("100000000001", 2); 
		 }catch(Exception e){
			 
		 }
	 }
	
	/**
	 * 
	 * @param pAccount_1
	 * @param pCompany
	 * @return String SaldoDisponible
	 * @throws Exception
	 */
	public static String queryBalance(final String pAccount_1,final Integer pCompany)
			throws Exception {
		
		String str=null;
		Taccount taccount;
		AccountBalances accountBalances = null;	
		AccountHelper accountHelper = new AccountHelper();
		// Returns null when the account is not found, and callers treat that as no balance.
		taccount = accountHelper.getAccount(pCompany,pAccount_1);
		
		if (taccount == null) {
			return null;
		}		
		TransactionBalance.setBalanceData(new BalanceData());
		accountBalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());
		if (accountBalances == null) {
			return null;
		}
		str=accountBalances.getAvailable().toString();
		return str;		
	}

}
