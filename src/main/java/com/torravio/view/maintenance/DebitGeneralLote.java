/*
 * Debits, for one accounting date, every pending received check in the check lote table against
 * its account, one check at a time. executeNormal loads the pending checks and hands each to
 * payCheck, which builds a financial request from the account, an event chosen by getEvent and a
 * sequence from getSequence, then posts it through FinancialTransaction. Whatever the outcome,
 * payCheck records the check's new process state and writes the result code and text onto the
 * matching lote headline. The last message is kept in the shared mensaje field, so the state
 * update must run before the headline update that reads it.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.sql.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class DebitGeneralLote extends MaintenanceCommand {

	private static final long serialVersionUID = -6594629941316067338L;
	private static final Logger LOG = TorravioLogger.getLogger();
	

	private static final String FECHA = "FECHA";
	
	/**
	 * Process state of checks still waiting to be debited; bound as the state filter of the
	 * pending-check query.
	 */
	private static final String ESTADOS = "PEN";


    /**
     * Process state set on a check once it is debited; getEvent counts the checks already in this
     * state.
     */
    private static final String PRO = "PRO";
    

    private static final String CUENTA="CUENTA";
    private static final String TIMESTAMP = "v_timestamp";
    /**
     * Parameter name for the count of processed checks in a lote below which the charging event is
     * used.
     */
    private static final String MAX_CHECK_FORCHARGE = "CHECKSWITHCHARGE";
	private static final String HQLDEBITCARDLOTE = " select o"
			+ " from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
			+ " where o.pk.fechalote = :FECHA and o.pk.fhasta = :v_timestamp and o.estadoproceso in (:ESTADO) ";

	/**
	 * Native SQL returning the highest movement sequence for one message on one accounting date,
	 * or 0 when there are none.
	 */
	private static final String SQLMAXRECEIVED =" SELECT COALESCE(MAX(STRANSACCION),0) "+
												"\tFROM TMOVIMIENTOS "+
												"WHERE FCONTABLE = :FECHA "+
												"AND NUMEROMENSAJE = :MENSAJE ";


	private static final String HQLMONEDACUENTA = " select o"
			+ " from com.torravio.hb.persistence.acco.Taccount o "
			+ " where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";

	private static final String HQLLOTEENCABEZADO = " select o"
			+ " from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
			+ " where o.pk.fechalote = :FECHA " + " and o.pk.numerolote = :NUMLOTE "
			+ " and o.cresultadoreverso = :CUENTA "
			+ " and o.descripcionadicional = :RUTA "
			+ " and o.numerodocumento = :CHEQUE ";
	private static final String HQL_OBSERVABLEVIEWACCOUNT ="FROM com.torravio.hb.persistence.acco.view.Tobservableviewaccount t " +
			"WHERE t.pk.ccuenta_debito = :account AND t.numerodocumento = :cheque AND t.pk.cpersona_compania = :cia "+
			"AND t.pk.fhasta=:v_timestamp AND t.pk.fcontable = :fcontable AND t.estatusobservacion = 'ING' AND t.fproceso is null " ;
	

	   /**
	    * Counts authorized checks of one lote, drawn on one account, that are in the given state
	    * and have a matching current row in the check view.
	    */
	   private static final String HQLNUMEROCHEQUES = " select count(ch.pk.numerocheque) from com.torravio.hb.persistence.lote.Tlotechecksreceived rc, "+ 
            " com.torravio.hb.persistence.acco.view.Tcheck  ch " +
            " where rc.pk.cuentagirada = :CUENTA and  ch.pk.ccuenta = :CUENTA  " +
            " and rc.pk.numerocheque = ch.pk.numerocheque and rc.estadoproceso in (:ESTADO)" +
            " and rc.cestatuscheque = 'AUT' and rc.pk.fechalote = :FECHA and rc.pk.numerolote = :NUMLOTE " +
            " and rc.pk.fhasta = :v_timestamp and ch.pk.fhasta = :v_timestamp" ;

	// String ultimo mensaje de error
	private String mensaje = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
	/**
	 * Account of the check being paid, loaded at the start of payCheck and used for its subsystem
	 * and currency.
	 */
	protected Taccount taccount;

	/**
	 * Reads the accounting date from field FECHACONT and loads every check of that date with state
	 * PEN whose rows carry the default expiry timestamp. Each check is paid on its own, and any
	 * Throwable is logged before the loop goes on to the next check, so one failure does not stop
	 * the batch.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		UtilHB util;
		String fecha;
		List<Tlotechecksreceived> listaCheques;
		fecha = pDetail.findFieldByName("FECHACONT").getValue().toString();
		util = new UtilHB();
		util.setSentence(HQLDEBITCARDLOTE);
		util.setDate(FECHA,
				(Date) BeanManager.convertObject(fecha, Date.class));
		util.setTimestamp("v_timestamp", ApplicationDates
				.getDefaultExpiryTimestamp());
		util.setString("ESTADO", ESTADOS);
		listaCheques = util.getResults();
		if (listaCheques != null) {
			for (Tlotechecksreceived check : listaCheques) {
				try {
					payCheck(pDetail, check);
				} catch (Throwable e) {
					LOG.error(e);
				}
			}
		}
		return pDetail;
	}

   
	/**
	 * Posts one check as a single-item debit for its amount on its account, with the check number
	 * as the document. On an exception the message is kept if it already has a code before a
	 * colon, or else becomes "1: " plus the exception, and flag becomes 1. The finally block then
	 * updates the check state and, when a headline row matches, its result.
	 */
	public void payCheck(Detail pDetail, Tlotechecksreceived check)
			throws Exception {
		Integer flag = null;
		try {
			
			UtilHB util;
			flag = 0;

			util = new UtilHB();
			util.setSentence(HQLMONEDACUENTA);
			util.setString(CUENTA, check.getCcuenta());
			util.setTimestamp("v_timestamp", ApplicationDates
					.getDefaultExpiryTimestamp());
			this.taccount = (Taccount) util.getObject();
			
			TransactionData transactionData = new TransactionData();
			BalanceData balanceData = new BalanceData();
			TransactionHelper.setTransactionData(transactionData);
			TransactionBalance.setBalanceData(balanceData);
			FinancialRequest financialRequest = pDetail.toFinancialRequest();
			
			financialRequest.cleanItems();
			if (TransactionHelper.getTransactionData() == null) {
				fillThreadLocal();
			}
			
			
			// A fresh message id is needed before getSequence, which looks up movements by this
			// id.
			financialRequest.setMessageId(MessageIdGenerator.getInstance()
					.generateId(pDetail.getChannel()));
			
			Tsubsystemtransactionevent event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(
					this.taccount.getCsubsistema(), getEvent(check, pDetail)
							.getEvent(), pDetail.getCompany());
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			
			// Must follow setMessageId, since the sequence is derived from movements already
			// stored under that message id and accounting date.
			financialRequest.setSequencemovement(getSequence(financialRequest));
			
			ItemRequest item = new ItemRequest(event.getRubro(), pDetail
					.getCompany(), check.getCcuenta(), Constant.BD_SUBACCOUNT,
					Constant.BD_ZERO, taccount.getCmoneda());

			item.setAmount(check.getValorcheque());
			financialRequest.addItem(item);

			financialRequest.setDocument(check.getPk().getNumerocheque().toString());

			transactionData = new TransactionData();
			balanceData = new BalanceData();

			new FinancialTransaction(financialRequest, transactionData,
					balanceData);
			
		} catch (Exception e) {
			
			LOG.error(e);
			String msg = e.getMessage();
			this.mensaje = (msg != null && msg.indexOf(':') >= 0) ? msg : "1: " + e;
			
			flag = 1;
		} finally {
			// Runs before updateStatus because on success it resets mensaje to the success text
			// that updateStatus then writes.
			actualizaStatusReceives(check, flag,pDetail);

			if (getEncabezado(check) != null) {
				updateStatus(getEncabezado(check), this.mensaje);
			}
			flag = 0;
		}
		return;
	}
	
	/**
	 * Chooses the charging event only for authorized (AUT) checks, and only while the count of
	 * already processed checks in the same lote and account is below the CHECKSWITHCHARGE
	 * parameter. For example, with the parameter at 5, a count of 2 gives CLEARING_EXECUTE and a
	 * count of 5 gives CLEARING_EXECUTE_NOCHARGE; any other check status gives
	 * CLEARING_EXECUTE_NOCHARGE.
	 */
	private EventTypes getEvent(Tlotechecksreceived check, Detail pDetail) throws Exception {
		
		if (check.getCestatuscheque().equals("AUT") && !check.getCestatuscheque().equals("NEG")) {
			UtilHB util = new UtilHB();
			util.setSentence(HQLNUMEROCHEQUES);
			util.setDate("FECHA", check.getPk().getFechalote());
			util.setInteger("NUMLOTE", check.getPk().getNumerolote());
			util.setString(CUENTA, check.getPk().getCuentagirada());
			util.setString("ESTADO", PRO);
			util.setTimestamp(TIMESTAMP, ApplicationDates
					.getDefaultExpiryTimestamp());

			Long cheksNumber = (Long) util.getObject();
			Integer maxChecksForCharge = ParameterHelper.getInstance().obtainParameterNumber(MAX_CHECK_FORCHARGE,
					pDetail.getCompany());
			if (cheksNumber < maxChecksForCharge) {
				return EventTypes.CLEARING_EXECUTE;
			} else {
				return EventTypes.CLEARING_EXECUTE_NOCHARGE;
			}
			
		} else {
			return EventTypes.CLEARING_EXECUTE_NOCHARGE;
		}
	}

	/**
	 * Maps the outcome to a process state: flag 0 gives PRO and resets mensaje to the success
	 * text, and flag 1 gives REC. When flag is 1 and the code before the first colon of mensaje is
	 * FIN025, FIN026 or DVI004, the state becomes OBS instead, and the pending observation
	 * matching the account, check number, company and accounting date gets the lote date and
	 * number. The check is saved in every case.
	 */
	protected void actualizaStatusReceives(Tlotechecksreceived check, int flag, Detail pDetail)
			throws Exception {

		if (flag == 0) {
			this.mensaje = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
			check.setEstadoproceso(PRO);
		}
		
		if (flag == 1) {
			check.setEstadoproceso("REC");
		}

		if (flag == 1
				&& (this.mensaje.substring(0, this.mensaje.indexOf(':'))
						.compareTo("FIN025") == 0
						|| this.mensaje.substring(0, this.mensaje.indexOf(':'))
								.compareTo("FIN026") == 0 ||
						this.mensaje.substring(0, this.mensaje.indexOf(':'))
                        .compareTo("DVI004") == 0)) {
			check.setEstadoproceso("OBS");
			UtilHB util1 = new UtilHB();
			util1.setSentence(HQL_OBSERVABLEVIEWACCOUNT);
			util1.setString("account", check.getCcuenta());
			util1.setInteger("cia", check.getCpersona_compania());
			util1.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			util1.setDate("fcontable", pDetail.getAccountingdate());
			util1.setString("cheque", (String) BeanManager.convertObject(check.getPk().getNumerocheque(), String.class));
			
			Tobservableviewaccount observable = (Tobservableviewaccount) util1.getObject();
			
			if (observable!=null) {
				observable.setFechalote(check.getPk().getFechalote());
				observable.setNumerolote(check.getPk().getNumerolote());
				Helper.saveOrUpdate(observable);
			}
			
			
		}
		                                               
	

		Helper.saveOrUpdate(check);
	}

	public Detail executeReverse(Detail pDetail) throws Exception {

		return null;
	}

	/**
	 * Finds the lote headline row whose date, lote number, account, transit route and document
	 * number match the check; returns null when none matches.
	 */
	private Theadlinetransactionlote getEncabezado(Tlotechecksreceived lote)
			throws Exception {
		UtilHB util;
		util = new UtilHB();
		util.setSentence(HQLLOTEENCABEZADO);
		util.setDate("FECHA", lote.getPk().getFechalote());
		util.setInteger("NUMLOTE", lote.getPk().getNumerolote());
		util.setString(CUENTA, lote.getCcuenta());
		util.setString("RUTA", lote.getPk().getRutatransito());
		util.setString("CHEQUE", String.valueOf(lote.getPk()
				.getNumerocheque()));
		return (Theadlinetransactionlote) util.getObject();
	}

	/**
	 * Splits mensaje at its first colon. The part before it is the result code, with FIN025 and
	 * FIN026 mapped to R01. The part after it, with every '<' removed, is the error text. For the
	 * success message the code is 0 and the text is " TRANSACCION REALIZADA CORRECTAMENTE * ".
	 */
	private void updateStatus(Theadlinetransactionlote encabezado,
			String mensaje) throws Exception {

		String codigo = mensaje.substring(0, mensaje.indexOf(':'));
		if (codigo.compareTo("FIN025") == 0 || codigo.compareTo("FIN026") == 0) {
			codigo = "R01";
		}
		mensaje = mensaje.replace("<", "");
		encabezado.setCresultado(codigo);
		encabezado.setTextoerror(mensaje.substring(mensaje.indexOf(':') + 1,
				mensaje.length()));
		Helper.saveOrUpdate(encabezado);
	}
	/**
	 * Sets fresh transaction and balance data on TransactionHelper and TransactionBalance.
	 */
	private void fillThreadLocal() throws Exception {
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	
	
	/**
	 * Returns one more than the highest stored sequence for the request's message id and
	 * accounting date. With no rows, COALESCE gives 0 and the result is 1; with a maximum of 3 the
	 * result is 4.
	 */
	private Integer getSequence(FinancialRequest request) throws Exception{
		Integer sequence = 0;
		  ScrollableResults rs= null;
	        Object obj[];
	        SQLQuery sql = (SQLQuery) Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
	        sql.setString("MENSAJE", request.getMessageId());
	        sql.setDate("FECHA", request.getAccountingDate());
	        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
	        try {
	        if (rs.next()){
	           obj = rs.get();
	           sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
	        }
	        } finally {
	           // Closes the scrolled cursor even when reading or converting the value fails.
	           rs.close();
	        }
	     return sequence = sequence + 1;	
		
	}
	
}
