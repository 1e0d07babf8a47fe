/*
 * Lists a client's accounts with their balances, split between the AHORROS and CORRIENTES tables
 * of the request detail. execute prepares the thread-local data, fillClient reads the client id,
 * and process queries the client's accounts. process passes each row to processByAccount, which
 * loads the account and its balances and lets CompleteDetail add one record to the table chosen by
 * the account's view product. The thread-local is cleaned in the finally block, so it is released
 * even when a step throws.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Consulta de Posicion de un Cliente.
 *
 */
public class ClientPosition extends QueryCommand {

	private Integer client;

	private String sid;

	/**
	 * Holds one bit per target table, set after that table's first account so each table is
	 * cleared once, not before each record. It is never reset on this instance.
	 */
	private int flag = 0;

	/**
	 * Selects the company and account of the client's accounts in subsystem 04 with status 002 at
	 * the current expiry timestamp, adding the currency and product-group descriptions as scalar
	 * subqueries. Columns 2 and 3 feed the description fields in CompleteDetail.
	 */
	private static final String SQL_BALANCES = "select cpersona_compania,ccuenta," + " (select descripcion from tmonedas m where m.cmoneda = c.cmoneda and m.fhasta = :v_timestamp ) descripcionmoneda, "
			+ " (select descripcion from tgruposproducto g where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto "
			+ " and g.fhasta = :v_timestamp ) descripcionproducto " + " from tcuenta c where cpersona_cliente = :client "
			+ " and fhasta = :v_timestamp " + " and cestatuscuenta = '002' and csubsistema = '04' " + " ";

	public ClientPosition() {
	}

	public Detail execute(Detail pDetail) throws Exception {
		ThreadLocalManager thm = new ThreadLocalManager();
		try {
			thm = new ThreadLocalManager();
			ThreadLocalManager.fillThreadLocal();

			this.fillClient(pDetail);

			this.process(pDetail);
			return pDetail;
		}

		finally {
			ThreadLocalManager.cleanThreadLocal();
		}
	}

	/**
	 * Queries the client's active view accounts and fills the detail for each one.
	 *
	 * @param pDetail
	 *            detail with the data
	 */
	private void process(Detail pDetail) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(ClientPosition.SQL_BALANCES);
		// client must already be set by fillClient; a null CPERSONA value would make intValue
		// throw NullPointerException.
		sql.setInteger("client", this.client.intValue());
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		@SuppressWarnings("unchecked")
		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			this.processByAccount(pDetail, objects);
		}
	}

	private void processByAccount(Detail pDetail, Object[] pObject) throws Exception {
		Integer company = (Integer) BeanManager.convertObject(pObject[0], Integer.class);
		String account = (String) BeanManager.convertObject(pObject[1], String.class);
		TransactionData td = new TransactionData();
		Taccount taccount = td.getAccount(company, account);
		AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
		this.CompleteDetail(pDetail, taccount, accountBalances, pObject);
	}

	private void CompleteDetail(Detail pDetail, Taccount pTaccount, AccountBalances pAccountBalances, Object[] pObject) throws Exception {
		// producto de vista de la cuenta, para saber si maneja cheques
		Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(pTaccount.getPk().getCpersona_compania(), pTaccount.getCsubsistema(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto());

		String product = "AHORROS";
		// A view product whose cheques flag is "1" puts the account in CORRIENTES; a null or any
		// other value leaves it in AHORROS.
		if (tvp.getCheques() != null && tvp.getCheques().compareTo("1") == 0) {
			product = "CORRIENTES";
		}

		Table table = pDetail.findTableByAlias(product);
		int bit = "CORRIENTES".equals(product) ? 2 : 1;
		// The first savings account sees flag 0, and 0 & 1 is 0, so AHORROS is cleared and flag
		// becomes 1; later savings accounts find the bit set. The first current account sees 1 & 2
		// = 0, clears CORRIENTES and sets flag to 3. A table that receives no account is not
		// cleared.
		if ((this.flag & bit) == 0) {
			table.clearRecords();
			this.flag |= bit;
		}

		Record record = new Record();
		Field faccount = new Field("CCUENTA", pTaccount.getPk().getCcuenta());
		record.addField(faccount);

		Field fcurrency = new Field("CMONEDA", pTaccount.getCmoneda());
		record.addField(fcurrency);

		Field fcurrencydesc = new Field("MONEDADESCRIPCION", (String) BeanManager.convertObject(pObject[2], String.class));
		record.addField(fcurrencydesc);

		Field fproduct = new Field("CPRODUCTO", pTaccount.getCgrupoproducto());
		record.addField(fproduct);

		Field fproductdesc = new Field("PRODUCTODESCRIPCION", (String) BeanManager.convertObject(pObject[3], String.class));
		record.addField(fproductdesc);

		Field faccountant = new Field("SALDOCONTABLE", pAccountBalances.getAccountant());
		record.addField(faccountant);

		Field favailable = new Field("SALDODISPONIBLE", pAccountBalances.getAvailable());
		record.addField(favailable);

		Field fretention = new Field("SALDORETENIDO", pAccountBalances.getLocalretentions());
		record.addField(fretention);

		table.addRecord(record);
	}

	private void fillClient(Detail pDetail) throws Exception {
		Field fclient = pDetail.findFieldByName("CPERSONA");
		this.client = (Integer) BeanManager.convertObject(fclient.getValue(), Integer.class);

		Field fsid = pDetail.findFieldByName("SID");
		// SID is optional; when the field is absent, sid keeps its previous value.
		if (fsid != null) {
			this.sid = (String) BeanManager.convertObject(fsid.getValue(), String.class);
		}
	}

}
