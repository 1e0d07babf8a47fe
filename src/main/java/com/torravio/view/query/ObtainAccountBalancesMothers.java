/*
 * For each account listed in TCUENTASVISTA, computes its balances and appends a row with the
 * accounting and available balance to E-SALDOS, in input order. E-SALDOS is cleared once before
 * the loop, so it ends with one row per input record whose account number is not null. When
 * TCUENTASVISTA is absent, nothing is cleared or written.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

/**
 * Consulta de la tabla s para obtener los datos del saldo de la cuenta
 * 
 */
public class ObtainAccountBalancesMothers extends QueryCommand {

	/**
	 * Balances of the account currently in the loop; fillDetail reads it, so it is assigned just
	 * before each fillDetail call.
	 */
	private AccountBalances accountBalances = null;

	@SuppressWarnings("rawtypes")
	@Override
	public Detail execute(Detail pDetail) throws Exception {

		getAccount(pDetail);			
		return pDetail;
	}

	/**
	 * Consulta de Cuentas a la tabla s por una persona
	 * 
	 * @param pDetail
	 *            Detalle
	 * @throws Exception
	 *             Excepcion en caso de error
	 */
	@SuppressWarnings({ "rawtypes" })
	private void getAccount(Detail pDetail) throws Exception {

		String ccuenta = null;
		Table tabla = pDetail.findTableByName("TCUENTASVISTA");

		if (tabla != null) {
			Table balancetable = pDetail.findTableByAlias("E-SALDOS");
			balancetable.clearRecords();
			for (Record rec : tabla.getRecords()) {
				// CCUENTA is fetched with a create-if-missing lookup on the input record and then
				// converted to a String.
				ccuenta = (String) BeanManager.convertObject(rec
						.findFieldByNameCreate("CCUENTA").getValue(),
						String.class);
				Integer pCompany = pDetail.getCompany();
				
				if (ccuenta != null) {
					AccountHelper accountHelper = new AccountHelper();
					Taccount taccount=accountHelper.getAccount(pCompany, ccuenta);

					// A new BalanceData is set for each account, before that account's balances
					// are computed.
					TransactionBalance.setBalanceData(new BalanceData());
					
					accountBalances = new AccountBalances(taccount,	ApplicationDates.getDefaultExpiryDate());

					if (accountBalances == null) {
						return;
					}
					fillDetail(balancetable);
				}
				
			}
			
		}
	}

	private void fillDetail(Table balancetable) throws Exception {

		// Only SCONTABLE and SDISPONIBLE are written, both as text.
		Record record = new Record();

		fillAccountant(record);
		fillAvailable(record);		
		balancetable.addRecord(record);
	}

	private void fillAccountant(Record pRecord) throws Exception {

		pRecord.findFieldByNameCreate("SCONTABLE").setValue(accountBalances.getAccountant().toString());
	}
	
	
	private void fillAvailable(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SDISPONIBLE").setValue(accountBalances.getAvailable().toString());
	}

}
