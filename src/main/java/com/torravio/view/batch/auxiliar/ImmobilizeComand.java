/*
 * Selects accounts for the immobilize process of an accounting day and inserts them into a batch
 * process table; all of this work runs through executeAction. executeAction first deletes this
 * day's tcuentasbatchproceso rows for the process whose account has no successful
 * tcuentaregistrobatch record. It then inserts the day's candidates from treprocesobatch. Only
 * when that insert adds nothing does it insert the active accounts whose finmovilizacion falls in
 * the accounting day. The insert builders take the target table from the static table field, so
 * each caller sets it first, and count carries the last insert's row total into the decision.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class ImmobilizeComand implements TemporalBatchCommand {

	/**
	 * Target table read by fillDataSQL and fillDataReprocessSQL. Because it is static, every
	 * instance of this class shares it, so each insert method assigns it just before building its
	 * statement.
	 */
	private static String table = "";

	/**
	 * Rows added by the latest reprocess or immobilization insert. executeAction reads it both to
	 * decide whether the second insert runs and to choose its return value. It starts at 0 and
	 * keeps its value between calls on the same instance.
	 */
	private Integer count = 0;

	/**
	 * Inserts into tcuentasbatchprocesar the active accounts joined to their current
	 * demand-deposit product, leaving out accounts that already have a successful ('0') closing on
	 * the process date.
	 */
	private static final String SQL_IMMOBILIZE = " insert into tcuentasbatchprocesar "
			+ "(ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema, "
			+ "csubsistema_transaccion,ctransaccion,versiontransaccion) " 
			+ " select t.ccuenta,t.cpersona_compania,cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)), "
			+ "cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2))  "
			+ "from tcuentafechasproceso t,tcuenta c, tproductocaptacionesvista p   " 
			+ "where t.ccuenta = c.ccuenta   " 
			+ "and t.cpersona_compania = c.cpersona_compania  "
			+ "and c.cpersona_compania = p.cpersona_compania   " 
			+ "and c.csubsistema = p.csubsistema   "
			+ "and c.cgrupoproducto = p.cgrupoproducto  " 
			+ "and c.cproducto = p.cproducto   "
			+ "and c.fhasta = :expiredate and p.fhasta = :expiredate and c.cestatuscuenta = :cestatuscuenta   " 
			+ "and not exists  " 
			+ "(select 1 from tcuentafechacontable fc  " 
			+ "where fc.ccuenta = c.ccuenta  " 
			+ "and fc.fultimocierre = :processdate  " 
			+ "and fc.cresultado = '0' " 
			+ ") ";

	/** Implementación del método execute */
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

	}

	/** Arma el insert de cuentas activas sobre la tabla indicada en table, agregando el filtro recibido */
	private SQLQuery fillDataSQL(String sql, BatchRequest pBatchRequest)
			throws Exception {

		// Both fhasta conditions use the default expiry date, so only current account and product
		// rows join. The string ends without a trailing space, so the filter appended to it must
		// start with one.
		String query = "insert into " + table
				+ " (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema,"
				+ " csubsistema_transaccion,ctransaccion,versiontransaccion) "
				+ " select t.ccuenta,t.cpersona_compania,cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)),"
				+ " cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2)) "
				+ " from tcuentafechasproceso t,tcuenta c, tproductocaptacionesvista p  "
				+ " where t.ccuenta = c.ccuenta  "
				+ " and t.cpersona_compania = c.cpersona_compania "
				+ " and c.cpersona_compania = p.cpersona_compania  "
				+ " and c.csubsistema = p.csubsistema  "
				+ " and c.cgrupoproducto = p.cgrupoproducto "
				+ " and c.cproducto = p.cproducto  "
				+ " and c.fhasta = :expiredate and p.fhasta = :expiredate and c.cestatuscuenta = :cestatuscuenta";

		// The caller's fragment is appended as is. datefrom and dateto are bound below for the
		// finmovilizacion range that both callers add.
		SQLQuery qry = Helper.createSQLQuery(query + sql);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.IMMOBILIZE.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());

		qry.setDate("datefrom", pBatchRequest.getAccountingdate());
		qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
		qry.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry
				.setString("transactionSubsystem", pBatchRequest
						.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest
				.getTransactionversion());
		// Only accounts whose status is the ACTIVE code are selected.
		qry.setString("cestatuscuenta", AccountStatusTypes.ACTIVE.getStatus());
		return qry;
	}

	/** Método que borra registros que ya no se infringen */
	private void deleteImmobilizeAccounts(BatchRequest pBatchRequest)
			throws Exception {

		// Removes this process's rows for the accounting date whose account lacks a successful
		// ('0') registration for the same transaction subsystem, code and version. Accounts
		// processed successfully keep their rows; the others can be inserted again by the steps
		// that follow.
		SQLQuery qry = Helper
				.createSQLQuery(" delete from tcuentasbatchproceso "
						+ "  where ccuenta not in( "
						+ "        select rb.ccuenta from tcuentaregistrobatch rb "
						+ "        where rb.fregistrobatch = :processdate "
						+ "        and rb.cresultado = '0' "
						+ "        and rb.csubsistema_transaccion = :subsystem "
						+ "        and rb.ctransaccion = :transaction "
						+ "        and rb.versiontransaccion = :version "
						+ "        and rb.ccodigoprocesar = :processcode "
						+ "  ) " + "  and ccodigoprocesar = :processcode "
						+ "  and fproceso = :processdate ");
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.IMMOBILIZE.getProcess());
		// Here subsystem is the request's transaction subsystem, not the view subsystem code that
		// the inserts bind.
		qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	/** Inserta las cuentas cuya fecha de inmovilización cae en el día contable */
	private void insertImmobilizeAccounts(BatchRequest pBatchRequest)
			throws Exception {

		// Set before fillDataSQL because the builder reads the shared static table name.
		table = "TCUENTASBATCHPROCESO";
		// Half-open range: with accounting date D and next accounting date N, an account qualifies
		// when D <= finmovilizacion < N, so each date between two closings falls in exactly one
		// run.
		String sql = " and t.finmovilizacion >= :datefrom ";
		sql += " and t.finmovilizacion < :dateto  ";
		SQLQuery qry = fillDataSQL(sql, pBatchRequest);
		// Overwrites the count left by reprocessImmobilizeAccounts; executeAction reaches this
		// only when that count was 0.
		count = qry.executeUpdate();
	}

	/** Método que ejecuta la acción sobre un registro en particular */
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// Deletion runs before the reprocess insert. The date-range insert follows only when
		// reprocessing added no rows, so a day with pending reprocesses handles just those
		// accounts.
		deleteImmobilizeAccounts(pBatchRequest);
		reprocessImmobilizeAccounts(pBatchRequest);

		if (count == 0) {
			insertImmobilizeAccounts(pBatchRequest);
		}
		// Returns the immobilize process code when the last insert that ran added rows, otherwise
		// null. For example, 3 reprocessed accounts return the code and skip the date-range
		// insert; 0 reprocessed and 0 in range return null.
		return count > 0 ? ProcessTypes.IMMOBILIZE.getProcess() : null;
	}

	/** Inserta las cuentas pendientes de reproceso que aún no tienen registro exitoso */
	private void reprocessImmobilizeAccounts(BatchRequest pBatchRequest)
			throws Exception {

		// Same target table as the date-range insert.
		table = "TCUENTASBATCHPROCESO";

		// Skips reprocess candidates that already have a successful registration for the
		// immobilize process on the process date. Alias r is treprocesobatch in
		// fillDataReprocessSQL.
		String query = " and  not exists (select 1 from TCUENTAREGISTROBATCH fc "
				+ " where fc.ccuenta = r.ccuenta and fc.fregistrobatch = :processdate "
				+ " and fc.cresultado = '0' and fc.ccodigoprocesar = :processcode)";

		SQLQuery qry = fillDataReprocessSQL(pBatchRequest, query);
		// Stores the count even when it is 0; a 0 here is what makes executeAction run the
		// date-range insert.
		count = qry.executeUpdate();
	}

	/** Arma el insert de cuentas a reprocesar tomadas de treprocesobatch */
	private SQLQuery fillDataReprocessSQL(BatchRequest pBatchRequest,
			String query) throws Exception {

		// Copies the treprocesobatch rows that match the request's transaction subsystem, code and
		// version, its company and the process date. Each copied row is stamped with the view
		// subsystem code and the immobilize process code.
		String SQL_IMMOBILIZE = " insert into "
				+ table
				+ " (ccuenta, cpersona_compania, fproceso, ccodigoprocesar, csubsistema, csubsistema_transaccion, ctransaccion, "
				+ " versiontransaccion ) "
				+ " select r.ccuenta, r.cpersona_compania, cast(:processdate as date), rtrim(cast(:processcode as char(30))), "
				+ " cast(:subsystem as char(2)), cast(:transactionSubsystem as char(2)), cast(:transactionCode as char(4)), "
				+ " cast(:transactionVersion as char(2)) "
				+ " from treprocesobatch r "
				+ " where r.csubsistema_transaccion = :transactionSubsystem and r.ctransaccion = :transactionCode "
				+ " and r.versiontransaccion = :transactionVersion and r.cpersona_compania = :company and r.fproceso = :processdate ";

		SQLQuery qry = Helper.createSQLQuery(SQL_IMMOBILIZE + query);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.IMMOBILIZE.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry
				.setString("transactionSubsystem", pBatchRequest
						.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest
				.getTransactionversion());
		// The company is unboxed here, so a request without a company fails with
		// NullPointerException.
		qry.setInteger("company", pBatchRequest.getCompany().intValue());
		return qry;
	}

	/** Inserta en tcuentasbatchprocesar las cuentas a inmovilizar en el día contable */
	private void insertProcessAccounts(BatchRequest pBatchRequest)
			throws Exception {

		// Same selection as insertImmobilizeAccounts, but the target is tcuentasbatchprocesar and
		// the row count is not kept.
		table = "TCUENTASBATCHPROCESAR";
		String sql = " and t.finmovilizacion >= :datefrom ";
		sql += " and t.finmovilizacion < :dateto  ";
		SQLQuery qry = fillDataSQL(sql, pBatchRequest);
		qry.executeUpdate();
	}

	/** Método que borra registros que ya no se infringen */
	private void deleteProcessAccounts(BatchRequest pBatchRequest)
			throws Exception {
		// Unlike deleteImmobilizeAccounts, success is checked in tcuentafechacontable by last
		// closing date, and the subquery does not filter by process code.
		SQLQuery qry = Helper.createSQLQuery(" delete from tcuentasbatchprocesar "
						+ "  where ccuenta not in( "
						+ "        select fc.ccuenta from tcuentafechacontable fc "
						+ "        where fc.fultimocierre = :processdate "
						+ "        and fc.cresultado = '0' "
						+ "        and fc.csubsistema_transaccion = :subsystem "
						+ "        and fc.ctransaccion = :transaction "
						+ "        and fc.versiontransaccion = :version "
						+ "  ) " + "  and ccodigoprocesar = :processcode "
						+ "  and fproceso = :processdate ");
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("processcode", ProcessTypes.IMMOBILIZE.getProcess());
		qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}
}
