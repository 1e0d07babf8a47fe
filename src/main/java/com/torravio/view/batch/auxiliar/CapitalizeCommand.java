/*
 * Loads accounts for the CAPITALIZE process into the TCUENTASBATCHPROCESO work table for one
 * accounting date, driven by executeAction. It first deletes this date's rows for accounts without
 * a successful registry for the request's transaction. It then copies pending accounts from
 * treprocesobatch and, only when none are copied, selects fresh savings accounts from tcuenta.
 * Both insert methods set the static table field before their SQL builder reads it, and store
 * their row count in the count field, from which executeAction picks its return value.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class CapitalizeCommand implements TemporalBatchCommand {

	public void execute(BatchRequest pBatchRequest) throws Exception {
	}
	
	private static final String SQL_CAPITALIZE = " insert into tcuentasbatchprocesar (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema, "+
	" csubsistema_transaccion,ctransaccion,versiontransaccion )  select t.ccuenta,t.cpersona_compania, cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)), "+
	" cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2))  from tcuentafechasproceso t, tcuenta c  "+
	" where t.ccuenta = c.ccuenta "+
	" and c.fhasta = :expiredate "+
	" and c.cestatuscuenta not in ('004','005') "+
	" and t.fcapitalizacion >= :datefrom "+
	" and t.fcapitalizacion < :dateto "+
	" and  not exists "+
	" (select 1 from tcuentafechacontable fc "+
	" where fc.ccuenta = t.ccuenta "+
	" and fc.fultimocierre = :processdate "+
	" and fc.cresultado = '0' "+
	" and fc.csubsistema_transaccion = '01' "+
	" and fc.ctransaccion = '2000' ) ";

	private void insertProcessAccounts(BatchRequest pBatchRequest) throws Exception 
	{
		final SQLQuery qry = Helper.createSQLQuery(CapitalizeCommand.SQL_CAPITALIZE);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry.setString("processcode", ProcessTypes.CAPITALIZE.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry.setDate("datefrom", pBatchRequest.getAccountingdate());
		qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	private void deleteProcessAccounts(BatchRequest pBatchRequest) throws Exception 
	{
		final SQLQuery qry = Helper.createSQLQuery(
		" delete from tcuentasbatchprocesar "+
	    " where ccuenta not in( "+
	    " select fc.ccuenta from tcuentafechacontable fc "+
	    " where fc.fultimocierre = :processdate "+
	    " and fc.cresultado = '0' "+
	    " and fc.csubsistema_transaccion = :subsystem "+
	    " and fc.ctransaccion = :transaction "+
	    " and fc.versiontransaccion = :version "+
	    " ) "+
	    " and ccodigoprocesar = :processcode "+
	    " and fproceso = :processdate ");
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.CAPITALIZE.getProcess().trim());
		qry.setString("subsystem",pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	/**
	 * Table name concatenated into the insert text by fillDataSQL and fillDataReprocessSQL; being
	 * static, it holds the last value written by any instance.
	 */
	private static String table = "";
	/**
	 * Rows inserted by the most recent reprocess or fresh insert; executeAction reads it right
	 * after each one.
	 */
	private Integer count = 0;
	
	/**
	 * Example: if the reprocess insert copies 3 rows, count is 3, the fresh insert is skipped and
	 * the CAPITALIZE code is returned. If both inserts add 0 rows, null is returned, even when
	 * rows kept by the delete are still queued for this date.
	 */
	public String executeAction(BatchRequest pBatchRequest) throws Exception 
	{
		this.deleteCapitalizeAccounts(pBatchRequest);
		// Pending reprocess records take precedence; fresh accounts are only loaded when there are none
		this.reprocessCapitalizeAccounts(pBatchRequest);
		if(count == 0)
			this.insertCapitalizeAccounts(pBatchRequest);
		if(count > 0)
			return ProcessTypes.CAPITALIZE.getProcess();
		else
			return null;
	}

	/**
	 * Copies accounts from treprocesobatch for the request's company, process date, transaction
	 * subsystem, code and version. Accounts with a successful registry for this date and process
	 * code are skipped.
	 */
	private void reprocessCapitalizeAccounts(BatchRequest pBatchRequest) throws Exception
	{
		table = "TCUENTASBATCHPROCESO";
		// The suffix refers to alias r, the alias fillDataReprocessSQL gives treprocesobatch, and
		// uses only parameters that builder binds.
		String query = " and  not exists " + 
				       " (select 1 from TCUENTAREGISTROBATCH fc " +
				       " where fc.ccuenta = r.ccuenta " +
				       " and fc.fregistrobatch = :processdate " + 
				       " and fc.cresultado = '0' " +
				       " and fc.ccodigoprocesar = :processcode)"; 
		
		final SQLQuery qry = this.fillDataReprocessSQL(pBatchRequest, query);
		// executeUpdate returns the number of inserted rows, which replaces any earlier count.
		count = qry.executeUpdate();
	}

	/**
	 * Keeps only rows of accounts whose registry shows result '0' for the same transaction
	 * subsystem, code, version and process code. The inserts that follow skip those accounts, so
	 * failed or unprocessed accounts are added again without duplicating the kept ones.
	 */
	private void deleteCapitalizeAccounts(BatchRequest pBatchRequest) throws Exception {
		final SQLQuery qry = Helper.createSQLQuery(
		" delete from tcuentasbatchproceso "+
	    " where ccuenta not in( "+
	    " select rb.ccuenta from tcuentaregistrobatch rb "+
	    " where rb.fregistrobatch = :processdate "+
	    " and rb.cresultado = '0' "+
	    " and rb.csubsistema_transaccion = :subsystem "+
	    " and rb.ctransaccion = :transaction " +
	    " and rb.versiontransaccion = :version " +
	    " and rb.ccodigoprocesar = :processcode " +
	    " ) "+
	    " and ccodigoprocesar = :processcode "+
	    " and fproceso = :processdate");
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.CAPITALIZE.getProcess());
		qry.setString("subsystem",pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	/**
	 * Selects fresh accounts through fillDataSQL. The suffix refers to alias c, the tcuenta alias
	 * in that builder, and skips accounts already registered as successful for this date and
	 * process code.
	 */
	private void insertCapitalizeAccounts(BatchRequest pBatchRequest) throws Exception
	{
		table = "TCUENTASBATCHPROCESO";
		String query = " and  not exists " + 
				       " (select 1 from TCUENTAREGISTROBATCH fc " + 
				       " where fc.ccuenta = c.ccuenta " +
				       " and fc.fregistrobatch = :processdate " + 
				       " and fc.cresultado = '0' " +
				       " and fc.ccodigoprocesar = :processcode)"; 
		final SQLQuery qry = this.fillDataSQL(pBatchRequest, query);
		count = qry.executeUpdate();
	}
	

	/**
	 * Builds the fresh-account insert-select and appends the caller's suffix, which must start
	 * with an and condition because the base text ends inside its where clause. Accounts must be
	 * in subsystem '04', current on both the account and its product, and not in status '004' or
	 * '005'. Their number must not start with PRO, and their product must have no savings
	 * frequency and pagainteres '1'.
	 */
	private SQLQuery fillDataSQL(BatchRequest pBatchRequest, String query) throws Exception
	{
		String SQL_CAPITALIZE =" insert into " + table + " (ccuenta, cpersona_compania, fproceso, ccodigoprocesar, csubsistema, " + 
		" csubsistema_transaccion, ctransaccion, " + 
		" versiontransaccion ) " + 
		" select c.ccuenta, c.cpersona_compania, cast(:processdate as date), rtrim(cast(:processcode as char(30))), " +
		" cast(:subsystem as char(2)), cast(:transactionSubsystem as char(2)), cast(:transactionCode as char(4)), " +
		" cast(:transactionVersion as char(2)) " +
		" from tcuenta c, tproductocaptacionesvista v " + 
		" where c.csubsistema = '04' and c.fhasta = :expiredate and c.cestatuscuenta not in ('004','005') " + 
		" and c.cpersona_compania = v.cpersona_compania and c.csubsistema = v.csubsistema " +
		" and c.cgrupoproducto = v.cgrupoproducto and c.cproducto = v.cproducto and v.fhasta = :expiredate " +
		" and v.cfrecuencia_ahorro is null and c.ccuenta not like 'PRO%' and v.pagainteres = '1' ";
		
		final SQLQuery qry = Helper.createSQLQuery(SQL_CAPITALIZE + query);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry.setString("processcode", ProcessTypes.CAPITALIZE.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		
		return qry; 
	}

	/**
	 * Builds the reprocess insert-select. Unlike fillDataSQL it binds company and no expiry date,
	 * because its text filters treprocesobatch by company and process date and does not join
	 * tcuenta.
	 */
	private SQLQuery fillDataReprocessSQL(BatchRequest pBatchRequest, String query) throws Exception
	{
		String SQL_CAPITALIZE =" insert into " + table + " (ccuenta, cpersona_compania, fproceso, ccodigoprocesar, csubsistema, " + 
		" csubsistema_transaccion, ctransaccion, " + 
		" versiontransaccion ) " + 
		" select r.ccuenta, r.cpersona_compania, cast(:processdate as date), rtrim(cast(:processcode as char(30))), " +
		" cast(:subsystem as char(2)), cast(:transactionSubsystem as char(2)), cast(:transactionCode as char(4)), " +
		" cast(:transactionVersion as char(2)) " +
		" from treprocesobatch r " +
		" where r.csubsistema_transaccion = :transactionSubsystem " + 
		" and r.ctransaccion = :transactionCode " + 
		" and r.versiontransaccion = :transactionVersion " +
		" and r.cpersona_compania = :company " + 
		" and r.fproceso = :processdate ";		
		
		final SQLQuery qry = Helper.createSQLQuery(SQL_CAPITALIZE + query);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.CAPITALIZE.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		qry.setInteger("company", pBatchRequest.getCompany());
		
		return qry; 
	}
}
