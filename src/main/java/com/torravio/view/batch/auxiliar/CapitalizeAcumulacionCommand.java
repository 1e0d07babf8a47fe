/*
 * Prepares the tcuentasbatchprocesar work table for the CAPITALIZE_ACUMULACION process on one
 * accounting date. execute first deletes this date's rows for accounts that have no successful
 * ('0') close for the request's transaction subsystem, code and version. It then inserts accounts
 * whose scheduled capitalization date falls in the window and that have no successful close on the
 * process date. Accounts that already closed successfully keep their row and are skipped by the
 * insert, so a rerun for the same date does not duplicate them.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class CapitalizeAcumulacionCommand implements TemporalBatchCommand {

	public void execute(BatchRequest pBatchRequest) throws Exception {
		this.deleteProcessAccounts(pBatchRequest);
		this.insertProcessAccounts(pBatchRequest);
	}

	/**
	 * The date window is half-open. With the accounting date at day D and the next accounting date
	 * at D+3, scheduled capitalization dates D, D+1 and D+2 are picked, and D+3 is left for the
	 * next run. Accounts with status '004' or '005' are excluded.
	 */
	private static final String SQL_CAPITALIZE_ACUMULACION =" insert into tcuentasbatchprocesar (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema, "
        													+" csubsistema_transaccion,ctransaccion,versiontransaccion )  select t.ccuenta,t.cpersona_compania, cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)), "
        													+" cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2))  from tcuentafechasproceso t, tcuenta c  "
        													+" where t.ccuenta = c.ccuenta "
        													+" and c.fhasta = :expiredate "
        													+" and c.cestatuscuenta not in ('004','005') "
        													+" and t.fcapitalizaprogramado >= :datefrom "
        													+" and t.fcapitalizaprogramado < :dateto "
        													+" and  not exists "
        													+" (select 1 from tcuentafechacontable fc "
        													+" where fc.ccuenta = t.ccuenta "
        													+" and fc.fultimocierre = :processdate "
        													+" and fc.cresultado = '0' )";

	private void insertProcessAccounts(BatchRequest pBatchRequest) throws Exception {
		final SQLQuery qry = Helper.createSQLQuery(CapitalizeAcumulacionCommand.SQL_CAPITALIZE_ACUMULACION);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry.setString("processcode", ProcessTypes.CAPITALIZE_ACUMULACION.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry.setDate("datefrom", pBatchRequest.getAccountingdate());
		qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	  private void deleteProcessAccounts(BatchRequest pBatchRequest) throws Exception {
			final SQLQuery qry = Helper.createSQLQuery(
	    	" delete from tcuentasbatchprocesar "+
	        " where ccuenta not in( "+
	        " select fc.ccuenta from tcuentafechacontable fc "+
	        " where fc.fultimocierre = :processdate "+
	        " and fc.cresultado = '0' "+
	        " and fc.csubsistema_transaccion = :subsystem "+
	        " and fc.ctransaccion = :transaction "+
	        " and fc.versiontransaccion = :version "+
	        "   ) "+
	        " and ccodigoprocesar = :processcode "+
	        " and fproceso = :processdate ");
			qry.setDate("processdate", pBatchRequest.getAccountingdate());
			// Trimmed so it matches the value the insert stored through rtrim.
			qry.setString("processcode", ProcessTypes.CAPITALIZE_ACUMULACION.getProcess().trim());
			qry.setString("subsystem",pBatchRequest.getTransactionSubsystem());
			qry.setString("transaction", pBatchRequest.getTransactionCode());
			qry.setString("version", pBatchRequest.getTransactionversion());
			qry.executeUpdate();
	  }

	/**
	 * Returns null; this command does its work in execute.
	 */
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}


}
