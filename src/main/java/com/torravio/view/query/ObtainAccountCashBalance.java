/*
 * Lists the accounts of one person and writes the cash balance of each into E-SALDOS. getAccounts
 * runs a native SQL query for the person in CPERSONA and the request company. It scrolls product
 * code, product description and account number into TCONSULTAREPORTEPARAMETROS. execute then reads
 * each row's account number, computes its balances and appends one SEFECTIVO row per account, in
 * query order.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta de la tabla s para obtener los datos del saldo de la cuenta efectivo
 * de las cuentas vista de una Persona
 * 
 */
public class ObtainAccountCashBalance extends QueryCommand {

	private AccountBalances accountBalances = null;

	/**
	 * Returns accounts linked to the person whose product is in subsystem '04'. The one :fhasta
	 * parameter filters the person link, the account and the product rows alike, so only rows
	 * whose FHASTA equals the default expiry timestamp match.
	 */
	public static String sQLCTAS = "SELECT D.CPRODUCTO, E.DESCRIPCION, C.CCUENTA "
			+ "FROM TCUENTASPERSONA C, TCUENTA D, TPRODUCTO E "
			+ "WHERE D.CCUENTA=C.CCUENTA AND E.CPRODUCTO=D.CPRODUCTO AND E.CSUBSISTEMA=D.CSUBSISTEMA "
			+ "AND E.CGRUPOPRODUCTO=D.CGRUPOPRODUCTO AND D.CSUBSISTEMA='04' AND E.FHASTA=:fhasta AND C.CPERSONA = :cpersona "
			+ "AND C.FHASTA = :fhasta AND C.CPERSONA_COMPANIA = :compania AND D.FHASTA = :fhasta";

	private Detail getAccounts(Detail pDetail) throws Exception {
		Table vpersonaccount = pDetail
				.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Field cperson = pDetail.findFieldByName("CPERSONA");

		SQLQuery query = Helper.getSession().createSQLQuery(
				sQLCTAS);
		query
				.setString("cpersona", (String) BeanManager.convertObject(cperson
						.getValue(), String.class));
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		query.setInteger("compania", pDetail.getCompany());

		ScrollableResults rSet = query.scroll();

		// Names map by position to the select list: CPRODUCTO to PARAMETRO1, DESCRIPCION to
		// PARAMETRO2, CCUENTA to PARAMETRO3.
		String[] pColumns = { "PARAMETRO1", "PARAMETRO2", "PARAMETRO3" };
		new ScrollToPage(rSet, vpersonaccount, pColumns);
		return pDetail;
	}

	public Detail execute(Detail pDetail) throws Exception {
		pDetail = getAccounts(pDetail);
		// BalanceData is set once here and shared by every account in the loop below.
		TransactionBalance.setBalanceData(new BalanceData());
		Table vpersonaccount = pDetail
				.findTableByName("TCONSULTAREPORTEPARAMETROS");
		String pAccount = null;
		AccountHelper accountHelper = new AccountHelper();
		Integer pCompany = pDetail.getCompany();
		// Cleared once before the loop, so the table holds only this call's rows, one appended per
		// account.
		clearBalanceTable(pDetail);
		for (Record record : vpersonaccount.getRecords()) {
			// PARAMETRO3 carries the CCUENTA column of the query.
			pAccount = (String) record.getValue("PARAMETRO3");

			accountBalances = new AccountBalances(accountHelper.getAccount(
					pCompany, pAccount), ApplicationDates.DEFAULT_EXPIRY_DATE);

			if (accountBalances == null)
				return pDetail;
			fillDetail(pDetail);
		}
		return pDetail;
	}

	private void clearBalanceTable(Detail pDetail) throws Exception {
		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		balancetable.clearRecords();
	}

	private void fillDetail(Detail pDetail) throws Exception {
		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		Record record = new Record();

		fillEffective(record);

		balancetable.addRecord(record);
	}

	private void fillEffective(Record pRecord) throws Exception {
		// A null effective balance is written as the text of Constant.BD_ZERO.
		pRecord
				.findFieldByNameCreate("SEFECTIVO")
				.setValue(
						(accountBalances.getEffective() == null ? Constant.BD_ZERO
								: accountBalances.getEffective()).toString());

	}
}
