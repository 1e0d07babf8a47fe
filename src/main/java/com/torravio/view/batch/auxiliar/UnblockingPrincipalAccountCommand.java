/*
 * Finds the account behind an unblocking request by following batch messages, deletes its
 * accounting-date rows for the request's transaction, and queues it again for the view subsystem's
 * unblocking process. execute takes a batch number and date from the request, reads a second batch
 * number and date out of that batch's message, fetches the second batch's message that starts with
 * '*', and cuts the account from it. Each lookup depends on the result of the one before. The
 * delete runs next, and the account is registered through ProcessAccountHelper last.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import java.sql.Date;

import org.hibernate.SQLQuery;

public class UnblockingPrincipalAccountCommand implements TemporalBatchCommand {

	private static final String PARAM_FECHA = "Pfecha";
	private static final String PARAM_LOTE = "Plote";
	/**
	 * Deletes accounting-date rows matching the request's subsystem and transaction whose account
	 * is already listed in tcuentasbatchprocesar as pending UNBLOCKING_ACCOUNT work for the
	 * process date, company, subsystem '04' and transaction.
	 */
	private static final String SQL_DEL_CUENTA_FCONTABLE = " delete  from TCUENTAFECHACONTABLE acco2 "
														 + " where acco2.ccuenta in (" 
														 + " select acco.ccuenta "
														 + " from tcuentasbatchprocesar acco " 
														 + " where acco.fproceso = :processdate "
														 + " and acco.cpersona_compania = :company "
														 + " and acco.csubsistema = '04' "
														 + " and acco.csubsistema_transaccion = :subsystem_transaction "
														 + " and acco.ctransaccion = :transaction "
														 + " and acco.versiontransaccion = :version "
														 + " and acco.ccodigoprocesar='UNBLOCKING_ACCOUNT') "
														 + " and acco2.csubsistema = :psubsistema "
														 + " and acco2.csubsistema_transaccion = :psubsystran "
														 + " and acco2.ctransaccion = :ptransaction "
														 + " and acco2.versiontransaccion = :pversion ";
	
	/* The debit card number field carries "batchNumber&batchDate" */
	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
		
		String parametrosAux = pBatchRequest.getDebitCardNumber();
		
		// Input without an '&' leaves a single element, so reading index 1 throws
		// ArrayIndexOutOfBoundsException.
		String [] parametros = parametrosAux.split("&");
		
		String numLoteOriginal = parametros[0];
		String fecha = parametros[1];
		
		Date dLote = (Date)BeanManager.convertObject(fecha,Date.class);
		String numLoteDatos = this.getNumeroLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
		
		// The data batch's date is read from the same original message as its number.
		String SFechaDatos = this.getFechaLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
		Date FLoteDatos = (Date)BeanManager.convertObject(SFechaDatos,Date.class);
		// Spaces or other padding in the extracted 14-character field make Integer.valueOf throw
		// NumberFormatException.
		String mensaje = this.getMensaje(FLoteDatos,Integer.valueOf(numLoteDatos));
		
		String cuentaEmpresa = this.cuenta(mensaje);
		
		// The account is queued under the request's company, the one the delete below filters by.
		Integer company = pBatchRequest.getCompany();
		
		// If the delete throws, no account is registered.
		this.eliminaCuentaPorFechaContable(pBatchRequest);
		
		ProcessAccountHelper pah = new ProcessAccountHelper(company,cuentaEmpresa);
		// Queues the extracted account for the unblocking process under the request's accounting
		// date and transaction identifiers.
		pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),
									ProcessTypes.UNBLOCKING_ACCOUNT.getProcess(), 
									null, 
									SubsystemTypes.VIEW,
									pBatchRequest.getTransactionSubsystem(), 
									pBatchRequest.getTransactionCode(),
									pBatchRequest.getTransactionversion());
		
	}


	/**
	 * HQL substr is 1-based, so this returns characters 63 to 76 of the given batch's original
	 * message as raw text, which execute parses as the data batch number.
	 */
	private String getNumeroLoteDatos(Date pDLote, Integer pLoteNumber)throws Exception {
		UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 63,14) from com.torravio.hb.persistence.lote.Tmessagelotedetail t"
	            + " where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote "); 
			util.setDate("Pfecha", pDLote);
			util.setInteger("Plote", pLoteNumber);
			return (String)util.getObject();
	}
	
	/**
	 * Returns characters 53 to 62 of the same message, which execute converts to the data batch's
	 * date.
	 */
	private String getFechaLoteDatos(Date pDLote, Integer pLoteNumber) throws Exception {
		UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 53,10) from com.torravio.hb.persistence.lote.Tmessagelotedetail t"
	            + " where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote "); 
			util.setDate("Pfecha", pDLote);
			util.setInteger("Plote", pLoteNumber);
			return (String)util.getObject();
	}
	
	/**
	 * Fetches the whole original message of the data batch, keeping only a line whose first
	 * character is '*'.
	 */
	private String getMensaje(Date pDLoteDatos,Integer pLoteNumberDatos) throws Exception {
		UtilHB util = new UtilHB("select t.mensajeoriginal "
	            + " from com.torravio.hb.persistence.lote.Tmessagelotedetail t"
	            + " where t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote"
	            + " and substr(t.mensajeoriginal, 1,1)='*' "); 
			util.setDate("Pfecha", pDLoteDatos);
			util.setInteger("Plote", pLoteNumberDatos);
			return (String)util.getObject();
	}
	
	/* Account number sits at a fixed position inside the original message */
	private String cuenta(String mensaje){
		String resp = "";
		if(mensaje != null){
			resp = mensaje.substring(61,73);
		} else {
			throw new IllegalStateException("No message with the account was found in the data batch");
		}
		return resp;
	}
	
	/**
	 * The subquery's parameters pick the pending queue entries by accounting date, company and
	 * transaction, while the outer ones restrict the deleted rows to the request's subsystem and
	 * transaction.
	 */
	private void eliminaCuentaPorFechaContable(BatchRequest pBatchRequest) throws Exception{
		SQLQuery qry = Helper.createSQLQuery(SQL_DEL_CUENTA_FCONTABLE);
		qry.setString("psubsistema", pBatchRequest.getSubsystem());
		qry.setString("psubsystran", pBatchRequest.getTransactionSubsystem());
		qry.setString("ptransaction", pBatchRequest.getTransactionCode());
		// The version is taken from the request on both sides of the delete.
		qry.setString("pversion", pBatchRequest.getTransactionversion());
		qry.setInteger("company", pBatchRequest.getCompany());
		qry.setDate("processdate", pBatchRequest.getAccountingdate());
		qry.setString("subsystem_transaction", pBatchRequest.getTransactionSubsystem());
		qry.setString("transaction", pBatchRequest.getTransactionCode());
		qry.setString("version", pBatchRequest.getTransactionversion());
		qry.executeUpdate();
	}
	
	
	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}

}
