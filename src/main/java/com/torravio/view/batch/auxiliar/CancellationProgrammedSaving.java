/*
 * Queues savings accounts into the tcuentasbatchproceso work table: executeAction runs one
 * insert-select and returns the PENALTY_SAVING process code, which is also written on every
 * inserted row. An account qualifies only when it and its savings product are both current records
 * and the product has a savings frequency with capitalization frequency '0'. The account must also
 * have status '002' and a number that does not start with PRO.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class CancellationProgrammedSaving implements TemporalBatchCommand{

	public void execute(BatchRequest pBatchRequest) throws Exception {

	}
	/**
	 * Accounts that already have a successful ('0') registry row for the same process date and
	 * code are left out, so rerunning for one accounting date does not queue them twice. rtrim
	 * strips the padding that the fixed-width char(30) cast adds.
	 */
	private static final String SQL_PLANNED_CANCELLATION=" insert into  tcuentasbatchproceso  (ccuenta,cpersona_compania,fproceso,ccodigoprocesar,csubsistema, "
	    								+" csubsistema_transaccion,ctransaccion,versiontransaccion)  select c.ccuenta,c.cpersona_compania,cast(:processdate as date),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)), "
	    								+" cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2))   from tcuenta c, tproductocaptacionesvista p  "
	    								+" where c.cpersona_compania = p.cpersona_compania  "
	    								+" and c.csubsistema = p.csubsistema  "
	    								+" and c.cgrupoproducto = p.cgrupoproducto "
	    								+" and c.cproducto = p.cproducto  "
	    								+" and p.cfrecuencia_ahorro is not null "
	    								+" and c.fhasta = :expiredate  "
	    								+" and p.fhasta = :expiredate  "
	    								+" and p.cfrecuencia_capitalizacion ='0'  "
	    								+" and c.cestatuscuenta = '002' "
	    								+" and c.ccuenta not like'PRO%' "
	    								+" and not exists "
	    								+" ( select 1 from tcuentaregistrobatch fc  "
	    								+" where fc.ccuenta = c.ccuenta  "
	    								+" and fc.fregistrobatch = :processdate  "
	    								+" and fc.ccodigoprocesar = :processcode  "
	    								+" and fc.cresultado = '0' ) ";
	private void insertCancellationProgrammedSavingAccounts(BatchRequest pBatchRequest) throws Exception {
		final SQLQuery qry = Helper.createSQLQuery(SQL_PLANNED_CANCELLATION);
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		qry.setString("processcode", ProcessTypes.PENALTY_SAVING.getProcess());
		qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
		qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
		qry.setString("transactionCode", pBatchRequest.getTransactionCode());
		qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}

	/**
	 * The returned code is the same value the insert stores in ccodigoprocesar.
	 */
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		this.insertCancellationProgrammedSavingAccounts(pBatchRequest);
		return ProcessTypes.PENALTY_SAVING.getProcess();
	}


}
