/*
 * Answers a balance query for one account. It reads the account, company and requested amount from
 * the TQUERYACCOUNTBALANCES criteria and computes the available balance at the company's
 * accounting date. It then writes the account and that balance into the table's first record.
 * processAccount reports zero instead when the balance is zero or below the requested amount.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

public class QueryAccountBalances extends QueryCommand {

	
	@SuppressWarnings("unchecked")
	@Override
	public Detail execute(Detail pdetail) throws Exception {
		Table tablebalance = pdetail.findTableByName("TQUERYACCOUNTBALANCES");
		
		// Without the balance table, the Detail is returned untouched and nothing is computed.
		if (tablebalance==null){
			return pdetail;
		}

		String account=tablebalance.findCriterionByName("CCUENTA").getValue().toString();
		// The company criterion goes through toString before conversion, so a null value fails
		// here rather than being converted.
		int cia = (Integer) BeanManager.convertObject(tablebalance.findCriterionByName("CPERSONA_COMPANIA").getValue().toString(),Integer.class);
		
		BigDecimal amount = (BigDecimal) BeanManager.convertObject(tablebalance.findCriterionByName("MONTO").getValue(), BigDecimal.class);
	
		
	
		 Taccountingdatebranch vFecha=FinancialHelper.getInstance().getAccountingdate(cia, 0);
		 BigDecimal saldodisponible=this.processAccount(cia, account,vFecha.getFcontable(),amount);


		Record record = new Record();
		Iterator<Record> iterador = tablebalance.getRecords().iterator();
		// Only the first record receives the account and balance, or a new one when the table has
		// none.
		if (iterador.hasNext()) {
			record=iterador.next();
			
		}
		record.findFieldByNameCreate("CCUENTA").setValue(account);	
		record.findFieldByNameCreate("SALDODISPONIBLE").setValue(saldodisponible);
		tablebalance.addRecord(record);

		
		
		return pdetail;
	}

	

	/**
	 * Returns the available balance at datefrom only when it is non-zero and at least pamount,
	 * otherwise zero. For example, an available 500 with pamount 200 gives 500, and with pamount
	 * 800 gives 0.
	 */
	private BigDecimal processAccount(Integer cia, String account, Date datefrom,BigDecimal pamount) throws Exception {
		
		BigDecimal amount = Constant.BD_ZERO;
		// TransactionBalance gets a new BalanceData before the account is loaded and again before
		// AccountBalances is built.
		TransactionBalance.setBalanceData(new BalanceData());

		AccountBalances balances = null;
		Taccount taccount = new GeneralHelper().getTaccount(account, cia);
		TransactionBalance.setBalanceData(new BalanceData());
		balances = new AccountBalances(taccount, datefrom);
		if (balances != null
				&& balances.getAvailable().compareTo(Constant.BD_ZERO) != 0) {

			// Only an available balance covering the requested amount is returned
			if(balances.getAvailable().compareTo(pamount)>=0)
			 amount = balances.getAvailable();
		}
		return amount;

	}


	
}
