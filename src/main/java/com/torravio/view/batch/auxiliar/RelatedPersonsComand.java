/*
 * Queues view accounts whose client has a current record in tpersonavinculacioneslegales, under
 * the related-persons process code. All work runs in executeAction. It first deletes this code's
 * queued rows for the accounting date unless tcuentaregistrobatch shows a successful ('0') batch
 * record for that account. It then runs the insert held in SQL_RELATED_PERSONS and returns the
 * process code. execute is empty, so a caller that only invokes execute queues nothing.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class RelatedPersonsComand implements TemporalBatchCommand
{
	// Se lee al armar SQL_RELATED_PERSONS, por eso debe tener valor desde el inicio
	private static String table = "TCUENTASBATCHPROCESO";

	// El proceso se realiza en executeAction
	public void execute(BatchRequest pBatchRequest) throws Exception
	{}

	/**
	 * expiredate is bound once as a timestamp and used in four places: the legal-links subquery,
	 * the account's fhasta and both tsaldos lookups.
	 */
	private SQLQuery fillDataSQL(BatchRequest pBatchRequest) throws Exception{
		SQLQuery qry = Helper.createSQLQuery(SQL_RELATED_PERSONS);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("processcode",ProcessTypes.RELATED_PERSONS.getProcess());
        qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
        qry.setTimestamp("expiredate",ApplicationDates.DEFAULT_EXPIRY_DATE);
        qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transactionCode", pBatchRequest.getTransactionCode());
        qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		return qry;
	}

    /**
     * Built once at class initialization; table is already set because static fields initialize in
     * textual order. Deposit balances minus the group-74 OPPAEV balance must be nonzero, and a
     * missing OPPAEV counts as 0. Example: DEPVEF 100 + DEPVBL 50 − OPPAEV 150 = 0, so the account
     * is skipped. With no deposit rows the sum is null, the comparison is unknown, and the account
     * is also skipped. Not-exists stops an account from being queued twice for the same date and
     * code.
     */
    private static final String SQL_RELATED_PERSONS = new StringBuilder()
        .append(" insert into ").append(table)
        .append(" (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema,")
        .append(" csubsistema_transaccion,ctransaccion,versiontransaccion) ")

        .append(" select t.ccuenta,t.cpersona_compania,cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)),")
        .append(" cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2)) ")

        .append(" from tcuenta t ")

        .append(" where cpersona_cliente in (select cpersona from tpersonavinculacioneslegales where fhasta = :expiredate) and csubsistema = '04' ")

        .append(" and cestatuscuenta in ('002', '003') and fhasta = :expiredate and 0 != ((select sum(saldomonedacuenta) from tsaldos where ccuenta = t.ccuenta ") 
        .append(" and fhasta = :expiredate and categoria in ('DEPVEF', 'DEPVBL', 'DEPVPI')) - (select coalesce((select saldomonedacuenta from tsaldos ") 
        .append(" where ccuenta = t.ccuenta and fhasta = :expiredate and categoria = 'OPPAEV' and cgrupobalance = '74'), 0) from dual))")
        .append(" and not exists (select 1 from ").append(table).append(" p where p.ccuenta = t.ccuenta ")
        .append(" and p.fproceso = :processdate and p.ccodigoprocesar = :processcode)").toString();

    /**
     * Keeps a row only when its account has a result '0' batch record matching the date, process
     * code and the request's transaction subsystem, code and version. Every other row for this
     * code and date is removed so the insert can evaluate it again.
     */
    private void deleteRelatedPersonsAccounts(BatchRequest pBatchRequest) throws Exception {
    	SQLQuery qry = Helper.createSQLQuery(
            " delete from tcuentasbatchproceso " + 
            "  where ccuenta not in( " + 
            "        select rb.ccuenta from tcuentaregistrobatch rb " + 
            "        where rb.fregistrobatch = :processdate " + 
            "        and rb.cresultado = '0' " + 
            "        and rb.csubsistema_transaccion = :subsystem " +
            "        and rb.ctransaccion = :transaction " +
            "        and rb.versiontransaccion = :version " +
            "        and rb.ccodigoprocesar = :processcode " +   
            "  ) " + 
            "  and ccodigoprocesar = :processcode " +
            "  and fproceso = :processdate "
        );
    	qry.setDate("processdate", pBatchRequest.getAccountingdate());
    	qry.setString("processcode", ProcessTypes.RELATED_PERSONS.getProcess());
    	qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
    	qry.setString("transaction", pBatchRequest.getTransactionCode());
    	qry.setString("version", pBatchRequest.getTransactionversion());
    	qry.executeUpdate();
    }
	
	private void insertRelatedPersonsAccounts(BatchRequest pBatchRequest) throws Exception {
		table = "TCUENTASBATCHPROCESO";
		SQLQuery qry = fillDataSQL(pBatchRequest);		
		qry.executeUpdate();
	}

	/**
	 * Delete must precede insert; otherwise the insert's not-exists clause would skip accounts
	 * whose old rows are about to be removed. Unlike the sibling commands, this returns the
	 * process code instead of null.
	 */
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		deleteRelatedPersonsAccounts(pBatchRequest);
		insertRelatedPersonsAccounts(pBatchRequest);
		return ProcessTypes.RELATED_PERSONS.getProcess();
	}

}
