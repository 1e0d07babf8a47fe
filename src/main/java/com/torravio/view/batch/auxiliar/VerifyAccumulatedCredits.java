/*
 * Rebuilds the list of accounts the accumulated-credits process still has to handle for the
 * accounting date. execute first deletes this process's pending rows for that date, sparing
 * accounts that closed successfully for the request's transaction. It then inserts each account
 * whose capitalization date falls in the accounting window and that has no successful closing yet.
 * The delete must come first: run afterwards, it would remove the rows just inserted, since none
 * of them has a successful closing.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class VerifyAccumulatedCredits implements TemporalBatchCommand {


	/**
	 * Insert-select that writes the request's values as constants into each row; the casts give
	 * the bound parameters the column types, and rtrim strips char padding from the process code.
	 * Only accounts in a status other than '004' or '005' qualify, and only when the product has
	 * both savings frequency and savings periods set.
	 */
	private static final String SQL_ACCUMULATED = " insert into tcuentasbatchprocesar (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema,"
												+ " csubsistema_transaccion,ctransaccion,versiontransaccion ) "
												+ " select t.ccuenta,t.cpersona_compania, cast(:processdate as date),"
												+ "rtrim(cast(:processcode as char(30))),"
												+ "cast(:subsystem as char(2)), "
												+ "cast(:transactionSubsystem as char(2)),"
												+ "cast(:transactionCode as char(4)),"
												+ "cast(:transactionVersion as char(2)) "
												+ " from tcuentafechasproceso t, tcuenta c, tproductocaptacionesvista p " 
												+ " where t.ccuenta = c.ccuenta and c.fhasta = :expiredate "
												+ "and c.cestatuscuenta not in ('004','005') "
												+ "and t.fcapitalizacion >= :datefrom and t.fcapitalizacion < :dateto "
												+ " and c.cpersona_compania = p.cpersona_compania "
												+ " and c.csubsistema = p.csubsistema "
												+ " and c.cgrupoproducto = p.cgrupoproducto "
												+ " and c.cproducto = p.cproducto "
												+ " and p.cfrecuencia_ahorro is not null "
												+ " and p.periodosahorro is not null "
												+ " and p.fhasta = :expiredate "
												+ " and  not exists "
												+ " (select 1 from tcuentafechacontable fc "
												+ " where fc.ccuenta = t.ccuenta and fc.fultimocierre = :processdate and fc.cresultado = '0' ) ";

	
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
		this.deleteProcessAccounts(pBatchRequest);
		this.insertProcessAccounts(pBatchRequest);
		
	}

	
	private void insertProcessAccounts(BatchRequest pBatchRequest) throws Exception {
		SQLQuery qry = Helper.createSQLQuery(SQL_ACCUMULATED);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		// Limits both the account and the product join to rows whose fhasta is the default expiry
		// date.
		qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry.setString("processcode",ProcessTypes.ACCUMULATED_CREDITS.getProcess());
		qry.setString("subsystem",SubsystemTypes.VIEW.getCode());
		// The window is half-open: with accounting date D and next accounting date D+3,
		// capitalization dates D, D+1 and D+2 qualify, and D+3 is left for the next run.
		qry.setDate("datefrom",pBatchRequest.getAccountingdate());
		qry.setDate("dateto",pBatchRequest.getNextaccountingdate());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	
	/* Removes pending accounts of this process that have no successful closing for the process date */
	private void deleteProcessAccounts(BatchRequest pBatchRequest) throws Exception {
		// Matches queue rows by process code and process date only, whatever transaction they were
		// queued under; the transaction filters only decide which closings spare an account.
		SQLQuery qry = Helper.createSQLQuery(" delete from tcuentasbatchprocesar "
						+"  where ccuenta not in( " 
						+"        select fc.ccuenta from tcuentafechacontable fc " 
						+"        where fc.fultimocierre = :processdate " 
						+"        and fc.cresultado = '0' "
						+"        and fc.csubsistema_transaccion = :subsystem "
						+"        and fc.ctransaccion = :transaction "
						+"        and fc.versiontransaccion = :version " 
						+"  ) " 
						+"  and ccodigoprocesar = :processcode "
						+"  and fproceso = :processdate ");
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		// Trimmed to match the rtrim applied when the insert stores the code.
		qry.setString("processcode",ProcessTypes.ACCUMULATED_CREDITS.getProcess().trim());
		qry.setString("subsystem",pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction",pBatchRequest.getTransactionCode());
		qry.setString("version",pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}

}
