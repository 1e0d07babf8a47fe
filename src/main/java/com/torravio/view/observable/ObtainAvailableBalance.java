/*
 * Fills SALDODISPONIBLE on each row of VCUENTASVISTAOBSERVADOS with the available balance of the
 * row's debit account. execute loops over the rows. getAvailableBalance reads the current account
 * version by key and asks AccountBalances for the available amount as of the default expiry date.
 * A detail without the table is returned unchanged.
 */
package com.torravio.view.observable;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.Iterator;

public class ObtainAvailableBalance extends QueryCommand {

	
	public Detail execute(Detail pDetail) throws Exception {

		Table vtrans=pDetail.findTableByName("VCUENTASVISTAOBSERVADOS");
		if (vtrans==null)
			return pDetail;
		
		Iterable<Record> recordlist = vtrans.getRecords();
		Iterator it = recordlist.iterator();
		Record rec=null;
		while (it.hasNext()){
			rec=(Record)it.next();	
		rec.findFieldByName("SALDODISPONIBLE").setValue(getAvailableBalance((String)rec.findFieldByName("CCUENTA_DEBITO").getValue(),pDetail));
		}
		   
		return pDetail;
	}

	private BigDecimal getAvailableBalance(String pAccount,Detail pDetail) throws Exception {
		
		Integer cia = pDetail.getCompany();		
		TaccountKey aKey= new TaccountKey(pAccount,ApplicationDates.getDefaultExpiryTimestamp(),cia);
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class,aKey);  
		
//		verificar si la cuenta es valida
		if (taccount == null){
			
			// An account with no current record shows a zero balance instead of failing the query.
			return Constant.BD_ZERO;}
		
		// New BalanceData is placed in TransactionBalance before each computation, so each account
		// starts from fresh balance data.
		TransactionBalance.setBalanceData(new BalanceData());
		AccountBalances accountBalances = new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
		
		if( accountBalances == null )
			return Constant.BD_ZERO;
		
		// A null available amount is reported as zero.
		return (accountBalances.getAvailable() == null ? Constant.BD_ZERO : accountBalances.getAvailable());
			

		
	}
	
}
