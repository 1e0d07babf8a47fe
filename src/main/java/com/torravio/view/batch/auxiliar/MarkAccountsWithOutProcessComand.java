/*
 * Records the accounting-day closing in tcuentafechacontable for accounts that have no pending
 * tcuentasbatchprocesar entry for the request's transaction. execute reads a dialect-specific
 * timestamp expression from batch configuration, commits the current transaction and begins a new
 * one. It then updates existing closing rows before inserting rows for accounts that have none.
 * The update must come first: the insert skips accounts that already hold a successful row for the
 * day, so rows just updated are not inserted a second time.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.BatchParameters;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;

import org.hibernate.SQLQuery;
import org.hibernate.internal.SessionFactoryImpl;

public class MarkAccountsWithOutProcessComand implements TemporalBatchCommand {

	/**
	 * Dialect-specific SQL expression that execute loads and that is spliced between SQL_INSERT_A
	 * and SQL_INSERT_B. insertTaccountingdateaccount therefore depends on execute having set it
	 * first.
	 */
	private String timestamp = null;

	/** Marca como cerradas las cuentas que no quedaron pendientes de procesar */
	private static final String SQL_UPDATE = " update tcuentafechacontable "
			+ " set fultimocierre = :processdate, cresultado = '0', textoerror = 'TRANSACCION REALIZADA CORRECTAMENTE', frealproceso = :realtime "
			+ " where ccuenta not in ( "
			+ "     select ccuenta from tcuentasbatchprocesar bp "
			+ "     where bp.fproceso = :processdate "
			+ "     and bp.csubsistema_transaccion = :transactionSubsystem "
			+ "     and bp.ctransaccion = :transactionCode "
			+ "     and bp.versiontransaccion = :transactionVersion "
			+ " ) "
			+ " and (fultimocierre != :processdate or cresultado != '0') "
			+ " and csubsistema_transaccion = :subsystem "
			+ " and ctransaccion = :transaction "
			+ " and versiontransaccion = :version ";

	/** Primera parte del insert; le sigue la expresión de timestamp propia del dialecto */
	private static final String SQL_INSERT_A = " insert into tcuentafechacontable "
			+ " (ccuenta,csubsistema,csubsistema_transaccion,ctransaccion,versiontransaccion, "
			+ " cpersona_compania,fultimocierre,cresultado,textoerror,frealproceso,procesofindedia) "
			+ " select tc.ccuenta,tc.csubsistema,cast(:subsystem as char(2)),cast(:transaction as char(4)),cast(:version as char(2)), "
			+ " tc.cpersona_compania,cast(:processdate as date),'0','TRANSACCION REALIZADA CORRECTAMENTE', ";

	/**
	 * The trailing '1' fills procesofindedia. Only accounts of subsystem '04' with status '002' or
	 * '003' whose fhasta is the expiry date are taken. They must also have no successful closing
	 * row for the day and transaction and no pending tcuentasbatchprocesar row.
	 */
	private static final String SQL_INSERT_B = " ,'1' from tcuenta tc "
			+ " where tc.fhasta = :expiredate "
			+ "  and tc.csubsistema = '04' "
			+ "  and tc.cestatuscuenta in ('002','003') "
			+ " and not exists ( "
			+ "     select 1 from tcuentafechacontable fci "
			+ "     where fci.ccuenta = tc.ccuenta "
			+ "     and fci.cpersona_compania = tc.cpersona_compania "
			+ "     and fci.fultimocierre = :processdate "
			+ "     and fci.cresultado = '0' "
			+ "     and fci.csubsistema_transaccion = :subsystem "
			+ "     and fci.ctransaccion = :transaction "
			+ "     and fci.versiontransaccion = :version "
			+ " ) "
			+ " and not exists ("
			+ "    select 1 from tcuentasbatchprocesar bp "
			+ "     where bp.ccuenta = tc.ccuenta "
			+ "     and bp.fproceso = :processdate "
			+ "     and bp.csubsistema_transaccion = :transactionSubsystem "
			+ "     and bp.ctransaccion = :transactionCode "
			+ "     and bp.versiontransaccion = :transactionVersion " + " ) ";

	/** Implementación del método execute */
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {

		// The key is the dialect class name plus ".timestamp", so each database dialect configures
		// its own expression.
		SessionFactoryImpl imp = (SessionFactoryImpl) Helper.getSession()
				.getSessionFactory();
		String key = imp.getDialect().getClass().getName() + ".timestamp";
		this.timestamp = BatchParameters.getConfig().getString(key);
		// Commits earlier work and opens a fresh transaction, so the update and insert share a
		// transaction of their own.
		Helper.commitTransaction();
		Helper.beginTransaction();
		updateTaccountingdateaccount(pBatchRequest);
		insertTaccountingdateaccount(pBatchRequest);
	}

	/** Actualiza la fecha de último cierre de las cuentas ya registradas */
	private void updateTaccountingdateaccount(BatchRequest pBatchRequest)
			throws Exception {
		SQLQuery qry = Helper.createSQLQuery(SQL_UPDATE);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("transactionSubsystem", pBatchRequest
				.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest
				.getTransactionversion());
		// The same transaction values are bound under two sets of names. One set filters the
		// pending-accounts subquery, the other the closing rows being updated.
		qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		// frealproceso records the database's current timestamp at update time.
		qry.setTimestamp("realtime", ApplicationDates.getDBTimestamp());
		qry.executeUpdate();
	}

	/** Registra el cierre de las cuentas vista que aún no tienen registro */
	private void insertTaccountingdateaccount(BatchRequest pBatchRequest)
			throws Exception {
		// The configured expression supplies the frealproceso value. Hibernate refuses to bind a
		// named parameter that is absent from the query, so the expression has to contain
		// :vtimestamp.
		SQLQuery qry = Helper.createSQLQuery(MarkAccountsWithOutProcessComand.SQL_INSERT_A
				+ this.timestamp + MarkAccountsWithOutProcessComand.SQL_INSERT_B);
		qry.setTimestamp("vtimestamp", ApplicationDates.getDBTimestamp());
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry
				.setString("transactionSubsystem", pBatchRequest
						.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest
				.getTransactionversion());
		qry.executeUpdate();
	}

	/** Método que no ejecuta ninguna acción */
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		// All work happens in execute; null means no process code is reported.
		return null;
	}
}
