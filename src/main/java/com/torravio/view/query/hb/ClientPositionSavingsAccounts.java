/*
 * Lists the client's accounts from the query with product group 2 into the table aliased AHORROS
 * of the request Detail, one record per account with account number, currency, product and three
 * balances. execute sets up thread-local state, fillClient requires a client from CPERSONA, and
 * process runs the native query and feeds each row to processByAccount, which loads the account
 * and its balances before completeDetail appends the record. The client and table fields are
 * shared by these calls, so process depends on fillClient having run and sets table before records
 * are added. Thread-local state is cleaned in the finally block.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

/**
 *
 * Esta transaccion lista los ahorros de una persona
 */
public class ClientPositionSavingsAccounts extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = TorravioLogger.getLogger();
	
	private Integer client;
	private Table	table;
	
	/**
	 * Columns arrive as company, account, currency description and product description, and the
	 * pObject indexes 0 to 3 below depend on this order. Only rows and descriptions with fhasta
	 * equal to the default expiry timestamp, and matching the literal status, subsystem and group
	 * values shown, are returned.
	 */
	private static final String SQL_BALANCES = "select cpersona_compania,ccuenta," +
			" (select descripcion from tmonedas m where m.cmoneda = c.cmoneda and m.fhasta = :v_timestamp ) " +
			"descripcionmoneda, " +
			" (select descripcion from tgruposproducto g where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto " +
			" and g.fhasta = :v_timestamp ) descripcionproducto " +                    
			" from tcuenta c where cpersona_cliente = :client " +
			" and fhasta = :v_timestamp  and cestatuscuenta = '002' and csubsistema = '04' and cgrupoproducto = 2 " ;

	
	
	public Detail execute(Detail pDetail) throws Exception {
		try {			
			ThreadLocalManager.fillThreadLocal();
			this.fillClient(pDetail);
			this.process(pDetail);						
		} catch (Exception e) {
			// fillClient and process log and rethrow their exceptions, so this response is set
			// whenever any step fails.
			GeneralResponse general = new GeneralResponse("*", "Error al cargar las Cuentas Ahorros");
			pDetail.setResponse(general);
				
		} finally {
			try {
				ThreadLocalManager.cleanThreadLocal();
			} catch (Exception e) {
				LOG.error(e.getMessage(),e);
			}
		}
		return pDetail;
	}
	
	
	private void fillClient(Detail pDetail) {
		// Clearing the field first means a missing CPERSONA fails this call instead of reusing a
		// client from a previous run.
		client = null;
		try {
			// If CPERSONA is missing, the error is logged and the call fails with no client set.
			Field fclient = pDetail.findFieldByName("CPERSONA");
			client = (Integer) BeanManager.convertObject(fclient.getValue(),Integer.class);
		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
		}
		if (client == null) {
			throw new IllegalArgumentException("CPERSONA");
		}
	}
	
	private void process(Detail pDetail){
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_BALANCES);
			
			sql.setInteger("client", client);
			sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			
			table = pDetail.findTableByAlias("AHORROS");
			// Clearing before the query runs means a failure in sql.list() leaves an empty table
			// next to the error response, and a rerun does not duplicate rows.
			table.clearRecords();
			
			@SuppressWarnings("unchecked")
			List<Object[]> list = sql.list();
			for (Object[] objects : list) {
				processByAccount(objects);
			}			
		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
			// Wrapping and rethrowing lets execute set the savings-account error response on the
			// Detail.
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Errors for a single account are logged and that account is left out, while the caller's loop
	 * continues with the next row.
	 */
	private void processByAccount(Object[] pObject){
		try {
			Integer company =(Integer) BeanManager.convertObject(pObject[0], Integer.class);
			String account =(String)BeanManager.convertObject(pObject[1], String.class);
			
			TransactionData transaction = new TransactionData();
			Taccount taccount = transaction.getAccount(company, account);
			AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
			
			this.completeDetail(taccount, accountBalances, pObject);
		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
		}		
	}

	private void completeDetail(Taccount pTaccount, AccountBalances pAccountBalances, Object[] pObject) {
		try {
			Record record = new Record();
			Field faccount = new Field("CCUENTA", pTaccount.getPk().getCcuenta());
			record.addField(faccount);
			Field fcurrency = new Field("CMONEDA", pTaccount.getCmoneda());
			record.addField(fcurrency);
			Field fcurrencydesc = new Field("MONEDADESCRIPCION",
			(String) BeanManager.convertObject(pObject[2], String.class));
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
			// Appending only after every field is built keeps rows whose balance or description
			// lookup failed out of the table.
			table.addRecord(record);
		} catch (Exception e) {
			LOG.error(e.getMessage(),e);
		}
	}
}
