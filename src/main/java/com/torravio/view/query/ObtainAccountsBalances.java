package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

/** 
 * Query command para obtener los saldos de las cuentas
 *
 */
public class ObtainAccountsBalances extends QueryCommand{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by fillAccountant and fillAvailable, which read it instead of taking it as a
	 * parameter.
	 */
	private AccountBalances accountBalances = null;
	
	/**
	 * Obtiene el objeto cuenta para calcular los saldos
	 * @param rcuenta
	 * @return objeto cuenta
	 * @throws Exception
	 */
	private Taccount getAccount(Record rcuenta)throws Exception{
		String pAccount = rcuenta.findFieldByName("CCUENTA").getStringValue();
		Integer pCompany = rcuenta.findFieldByName("CPERSONA_COMPANIA").getIntegerValue();
		AccountHelper accountHelper = new AccountHelper();
		return accountHelper.getAccount(pCompany,pAccount);
	}
	/** 
	 * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
	 */
	public Detail execute(Detail pDetail) throws Exception{
		Table tcuenta = pDetail.findTableByName("TCUENTA");
		// With no TCUENTA table the detail is returned unchanged.
		if(tcuenta!=null){
			for(Record rcuenta:tcuenta.getRecords()){
				Taccount taccount = getAccount(rcuenta);
				if(taccount!=null){
					// A new BalanceData is set before each account's AccountBalances is built;
					// keep this order.
					TransactionBalance.setBalanceData(new BalanceData());
					// Balances are taken as of the default expiry date, meaning the current
					// version of the account.
					accountBalances = new AccountBalances(taccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
				}
				if(taccount!=null)
					fillDetail(pDetail,rcuenta.getNumber());
			}
		}
		return pDetail;
	}
	/**
	 * Llena el detail con la informacion de los saldos
	 * @param pDetail transaccion
	 * @param rnumber numerador
	 * @throws Exception
	 */
	private void fillDetail(Detail pDetail,Integer rnumber)throws Exception{
		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		// Without an E-SALDOS table, balances are still computed but nothing is written.
		if(balancetable!=null){
			// The balance row takes the number of its TCUENTA record, so each row can be matched
			// to its account.
			Record record = new Record(rnumber);
			fillAccountant(record);
			fillAvailable(record);
			balancetable.addRecord(record);
		}
	}
	/**
	 * Llena el record con la informacion de los saldos contable
	 * @param pRecord record que se insertara al table 
	 * @throws Exception
	 */
	private void fillAccountant(Record pRecord)throws Exception{
		// The balance is stored as text, not as a number.
		pRecord.findFieldByNameCreate("SCONTABLE").setValue(accountBalances.getAccountant().toString());
	}
	/**
	 * Llena el record con la informacion de los saldos disponibles
	 * @param pRecord record que se insertara al table 
	 * @throws Exception
	 */
	private void fillAvailable(Record pRecord)throws Exception{
		pRecord.findFieldByNameCreate("SDISPONIBLE").setValue(accountBalances.getAvailable().toString());
	}

}
