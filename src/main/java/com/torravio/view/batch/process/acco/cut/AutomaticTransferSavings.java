/*
 * Moves scheduled transfer amounts from debit accounts into the account named by a batch request,
 * as one step of account batch processing. execute loads that account into a shared field and
 * stops for canceled or closed accounts; process then runs executeTransaction, which loads the
 * matching transfer rows into a second field. For each row it posts a two-item financial
 * transaction, records the outcome and next schedule on the row, and flushes. When the credit
 * account is a view-subsystem account of the product configured as "joint.savings", the amount may
 * first be cut to exactly what completes the installments owed so far. Both fields must be filled
 * in this order before the loop reads them, and the methods chained from execute are synchronized
 * around that shared state.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.control.Frequences;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

/**
 * Proceso para depositar los montos de un "plan de ahorros" en una cuenta tradicional
 **/
public class AutomaticTransferSavings implements SubprocessAccountBatchCommand
{
	/**
	 * Account named by the batch request, set by execute and read by process and
	 * executeTransaction; the transfer query matches it as the credit account, so its opening date
	 * drives the installment count.
	 */
	private Taccount taccount;

	/**
	 * Transfers loaded by getTransferList for the current execute call; each call replaces the
	 * list.
	 */
	private List<Ttransfergiro> transferlist;

	/**
	 * Selects current rows (fhasta at the default expiry date) that meet all of these conditions:
	 * the debit company and credit account are the batch's, a debit account is set, and attempts
	 * are unset or remain. They must also not be expired by the accounting date, have a positive
	 * amount, and have a next payment date strictly between the previous and next accounting
	 * dates.
	 */
	private static final String HQL_TRANSFER_LIST = " from Ttransfergiro where "
			+ "pk.fhasta = :expiredate and cpersona_companiadebito = :company and ccuenta_credito = :account and "
			+ "ccuenta_debito is not null and (intentospendientes is null or intentospendientes > 0) and "
			+ "fvencimiento >= :accountingdate and fproximopago > :previousaccountingdate and "
			+ "fproximopago < :nextaccountingdate and monto > 0";

	/**
	 * Cash-category balance row of one account that is still current, meaning its fhasta equals
	 * the default expiry timestamp.
	 */
	private static final String HQL_BALANCE = "from  com.torravio.hb.persistence.fin.Tbalance t where  t.pk.cpersona_compania = :cia and "
			+ "t.pk.ccuenta = :account  and t.pk.fhasta = :v_timestamp  and t.pk.categoria = :categoria";

	@Override
	public synchronized void execute(BatchRequest batchRequest, FinancialRequest financialRequest) throws Exception
	{
		// Every later step reads taccount from this field instead of receiving it as a parameter,
		// so it must be loaded first.
		taccount = TransactionHelper.getTransactionData().getAccount(batchRequest.getCompany(),
				batchRequest.getAccount());

		// Canceled or closed accounts are skipped entirely: none of their transfers are posted or
		// rescheduled, and the process mark is left untouched.
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0
				|| taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CLOSED.getStatus()) == 0)
			return;

		process(financialRequest, batchRequest);
	}

	/**
	 * Procesar transferencias para el producto vista
	 */
	private synchronized void process(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception
	{
		// Fetched before the transfers run so it can be saved afterwards with the flag cleared.
		// Failed postings are caught inside processTransfer and still reach this save; any other
		// exception escaping the loop skips it.
		Tprocessdateaccount tprocessdateaccount = FinancialHelper.getInstance().getTprocessdateaccount(
				taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());

		executeTransaction(pFinancialRequest, pBatchRequest, ProcessTypes.TRANSFERENCE.getProcess());
		// Eliminar la marca de transferencia: 0= No hay q procesar, 1=procesar
		// transferencia
		tprocessdateaccount.setRegistrasaldominimo("0");
		Helper.saveOrUpdate(tprocessdateaccount);

	}

	/**
	 * Ejecutar la transaccion a través de un evento compensatorio
	 * 
	 * @param pFinancialRequest
	 * @param pBatchRequest
	 * @param pEvent
	 * @throws Exception
	 */
	private synchronized void executeTransaction(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest,
			String pEvent) throws Exception
	{
		// The event for the account's subsystem and the given process supplies the transaction
		// code, version and item used for every transfer in this run.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), pEvent, taccount.getPk().getCpersona_compania());

		PropertiesHandler properties = null;
		BigDecimal numCuotasAPag = BigDecimal.ZERO;
		BigDecimal numCuotasPag = BigDecimal.ZERO;
		BigDecimal depInicial = BigDecimal.ZERO;
		BigDecimal montoFaltante = BigDecimal.ZERO;
		BigDecimal montoAPag = BigDecimal.ZERO;
		BigDecimal montoActual = BigDecimal.ZERO;
		Tbalance tbalance = null;
		Tcurrencyid tcurrencyid = null;
		Taccount taccountCredit = null;
		Tviewaccount tviewaccount = null;
		AccountHelper accountHelper = null;

		pFinancialRequest.setOrigintransactionsubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setOrigintransactioncode(event.getCtransaccion());
		pFinancialRequest.setOrigintransactionversion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());
		// Debit legs use this definition's own item and credit legs its paired item (see addItem).
		Titemdefinition itemdefinition = transaction.getTitemdefinition(event.getRubro());

		getTransferList(pBatchRequest);
		accountHelper = new AccountHelper();
		properties = new PropertiesHandler("security");

		for (Ttransfergiro transferobj : transferlist)
		{
			pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
			pFinancialRequest.setTransaction(event.getCtransaccion());
			pFinancialRequest.setVersion(event.getVersiontransaccion());
			taccountCredit = accountHelper.getAccount(transferobj.getCpersona_companiacredito(),
					transferobj.getCcuenta_credito());
			// The installment adjustment applies only to joint-savings view accounts; any other
			// credit account receives the stored amount unchanged.
			if (taccountCredit.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode()) == 0
					&& taccountCredit.getCproducto().compareTo(properties.getValue("joint.savings")) == 0)
			{
				tviewaccount = ViewHelper.getInstance().getTviewAccount(transferobj.getCpersona_companiacredito(),
						transferobj.getCcuenta_credito());
				tbalance = this.getMontoActual(transferobj.getCpersona_companiacredito(),
						transferobj.getCcuenta_credito());
				// Without a current cash balance the adjustment is skipped and the full stored
				// amount is sent.
				if (tbalance != null)
				{
				tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
				// Installments owed are the months from opening to the database date; installments
				// paid are floor(balance / initial deposit). Example: a deposit of 50 over 6
				// months means 300 is owed; a balance of 220 gives 4.4, floored to 4 paid. A zero
				// initial deposit makes this division throw, ending the whole run.
				montoActual = tbalance.getSaldomonedacuenta();
				/*
				 * Sacamos los meses entre la fecha de apertura de la cuenta
				 * hasta hoy(fecha de proceso de corte)
				 */
				numCuotasAPag = BigDecimal.valueOf(getMesesFechas(ApplicationDates.getInstance().getDataBaseDate(),
						taccount.getFreapertura()));
				/* Obtenemos el deposito inicial de la cuenta conjunta */
				depInicial = tviewaccount.getDepositoinicial();
				/* Obtenemos el monto a pagar hasta hoy */
				montoAPag = depInicial.multiply(numCuotasAPag);
				/*
				 * Sacamos el numero de cuotas pagadas
				 */
				numCuotasPag = BigDecimal.valueOf(Math.floor(montoActual.divide(depInicial,
						tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP).doubleValue()));
				// SI CUOTAS PAGADAS POR EL CLIENTE NO SON MENORES A LAS QUE SE
				// DEBERIA PAGAR .. NO SE REALIZA AJUSTES
				if ((numCuotasPag.intValue() < numCuotasAPag.intValue()))
				{
					// Only a shortfall of one or two installments is adjusted; with three or more
					// missing, the full stored amount is transferred.
					if ((numCuotasAPag.intValue() - numCuotasPag.intValue()) <= 2)
					{
						/* Obtenemos el monto que le falta pagar al cliente */
						montoFaltante = montoAPag.subtract(montoActual);
						// Continuing the example: 300 - 220 = 80 is missing. A stored amount of
						// 100 is cut to 80, while a stored 60 stays 60. setMonto changes the same
						// row that registerTransfer saves, so the reduced amount remains on the
						// row.
						if ((montoFaltante.doubleValue() <= transferobj.getMonto().doubleValue())
								&& (montoActual.doubleValue() < montoAPag.doubleValue()))
							/*
							 * Se transfiere solo el monto que falta para
							 * completar las cuotas
							 */
							transferobj.setMonto(montoFaltante);
					}
				}
				}
			}
			// Every loaded transfer is posted, adjusted or not, and flushTransaction runs after
			// each one before the next row is handled.
			processTransfer(pFinancialRequest, transferobj, itemdefinition, pBatchRequest);
			Helper.flushTransaction();
		}
	}

	private synchronized void processTransfer(FinancialRequest financialRequest, Ttransfergiro transferobj,
			Titemdefinition pItemdefinition, BatchRequest pBatchRequest) throws Exception
	{
		// The same request object is reused across transfers, so the previous transfer's items
		// must be cleared first.
		financialRequest.cleanItems();
		String resultcode = "";
		String resulttext = "";

		addItem(financialRequest, transferobj, pItemdefinition);

		// addItem always adds two items, so this branch runs for every transfer.
		if (!financialRequest.getItems().isEmpty())
		{
			try
			{
				// Only the constructor runs and its result is unused. If it throws, resultcode and
				// resulttext stay empty, and registerTransfer records the attempt without a last
				// payment date.
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
				resultcode = "0";
				resulttext = "TRANSACCION REALIZADA CORRECTAMENTE";
			}
			catch (Exception e)
			{

			}
			// Called whether the posting succeeded or not, so the next payment date advances in
			// both cases.
			registerTransfer(financialRequest, resultcode, resulttext, transferobj, pBatchRequest);
		}
	}

	/**
	 * Agregar el débito a la cuenta debito del proceso y agregar el crédito a
	 * la transferencia
	 * 
	 * @param pFinancialRequest
	 * @param pTransfer
	 * @param pItemDefinition
	 * @throws Exception
	 */
	private void addItem(FinancialRequest pFinancialRequest, Ttransfergiro pTransfer, Titemdefinition pItemDefinition)
			throws Exception
	{
		// The debit and credit legs carry the same amount and currency from the transfer row, so
		// the two legs match.
		ItemRequest itemdeb = new ItemRequest(pItemDefinition.getPk().getRubro(),
				pTransfer.getCpersona_companiadebito(), pTransfer.getCcuenta_debito(), Constant.BD_SUBACCOUNT,
				pTransfer.getMonto(), pTransfer.getCmoneda());
		pFinancialRequest.addItem(itemdeb);

		/**
		 * Item credito
		 */
		ItemRequest itemcre = new ItemRequest(pItemDefinition.getRubro_par(), pTransfer.getCpersona_companiacredito(),
				pTransfer.getCcuenta_credito(), Constant.BD_SUBACCOUNT, pTransfer.getMonto(), pTransfer.getCmoneda());
		pFinancialRequest.addItem(itemcre);
		pFinancialRequest.setDescription(pTransfer.getDetalle() == null ? null : pTransfer.getDetalle());
	}

	/**
	 * Cargar todas las transferencias válidas para la cuenta (crédito)
	 * 
	 * @param pBatchRequest
	 * @throws Exception
	 */
	private void getTransferList(BatchRequest pBatchRequest) throws Exception
	{
		// The result replaces transferlist, which executeTransaction iterates immediately
		// afterwards.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRANSFER_LIST);
		utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		utilHB.setString("account", pBatchRequest.getAccount());
		utilHB.setInteger("company", pBatchRequest.getCompany());
		utilHB.setDate("accountingdate", pBatchRequest.getAccountingdate());
		utilHB.setDate("nextaccountingdate", pBatchRequest.getNextaccountingdate());
		utilHB.setDate("previousaccountingdate", pBatchRequest.getPreviousaccountingdate());
		utilHB.setReadonly(true);
		transferlist = utilHB.getList(false);
	}

	/**
	 * Registrar la transferencia y su resultado
	 * 
	 * @param pFreq
	 * @param pResultcode
	 * @param pResulttext
	 * @param pTransfergiro
	 * @param pBatchRequest
	 * @throws Exception
	 */
	private void registerTransfer(FinancialRequest pFreq, String pResultcode, String pResulttext,
			Ttransfergiro pTransfergiro, BatchRequest pBatchRequest) throws Exception
	{
		pTransfergiro.setCresultado(pResultcode);
		pTransfergiro.setTextoerror(pResulttext);
		pTransfergiro.setNumeromensaje(pFreq.getMessageid());
		// Status "PRO" is set for every attempted transfer; only result code "0" moves the last
		// payment date to the request's accounting date.
		pTransfergiro.setEstatusgiro("PRO");

		if (pResultcode.compareTo("0") == 0)
			pTransfergiro.setFultimopago(pFreq.getAccountingdate());

		// The next date is computed from the stored next date rather than the run date, so a
		// monthly schedule keeps its own cycle.
		pTransfergiro.setFproximopago(getNextPaidDate(pTransfergiro.getCfrecuencia(), pTransfergiro.getDia(),
				pTransfergiro.getFproximopago(), pBatchRequest.getNextaccountingdate()));

		Helper.saveOrUpdate(pTransfergiro);
	}

	private Date getNextPaidDate(Integer pFrequency, Integer pDay, Date pPayDate, Date pNextAccountingDate)
			throws Exception
	{
		// Daily transfers move to the next accounting date and monthly ones advance from the
		// previous due date. Any other frequency returns the same date, leaving the next payment
		// unchanged.
		if (pFrequency.compareTo(Frequences.DIARIO.getCode()) == 0)
			return pNextAccountingDate;
		else if (pFrequency.compareTo(Frequences.MENSUAL.getCode()) == 0)
		{
			// The date moves one month ahead and to that month's last day, then to pDay only if
			// pDay is smaller than that month's length. Example: day 15 gives the 15th of the
			// following month, while day 31 gives the last day of each month, such as 30 in a
			// 30-day month.
			Dates dates = new Dates(pPayDate, CalculationBase.B365365);

			dates.addField(Calendar.MONTH, 1);
			dates.setLastDateOfMonth();

			if (pDay < dates.getDaysOfMonth())
				dates.setField(Calendar.DAY_OF_MONTH, pDay);

			return dates.getDate();
		}

		return pPayDate;
	}

	/*
	 * Método que nos permite hallar el monto actual que tiene una cuenta
	 */
	public Tbalance getMontoActual(Integer pCompany, String pAccount)
	{
		Tbalance tbal = null;

		try
		{
			// Any exception from the query is caught and leaves the result null, which
			// executeTransaction treats as having no balance.
			UtilHB utilhb = new UtilHB(HQL_BALANCE);
			utilhb.setInteger("cia", pCompany);
			utilhb.setString("account", pAccount);
			utilhb.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			utilhb.setString("categoria", BalanceTypes.CASH.getCategory());
			tbal = (Tbalance) utilhb.getObject();
		}
		catch (Exception ex)
		{

		}
		return tbal;

	}

	/* Nos permite Sacar los meses de una cuenta--. */
	private long getMesesFechas(java.util.Date fVencimiento, java.util.Date fDesde)
	{
		// The substring positions assume both values print as yyyy-mm-dd, optionally followed by a
		// time, as java.sql.Date and Timestamp do. The first argument is the process date and the
		// second the opening date.
		String fechaVencimiento = fVencimiento.toString();
		String fechaDesde = fDesde.toString().substring(0, 10);
		int diaFinal = Integer.parseInt(fechaVencimiento.substring(8, 10));
		int mesFinal = Integer.parseInt(fechaVencimiento.substring(5, 7));
		int anioFinal = Integer.parseInt(fechaVencimiento.substring(0, 4));
		int diaInicio = Integer.parseInt(fechaDesde.substring(8, 10));
		int mesInicio = Integer.parseInt(fechaDesde.substring(5, 7));
		int anioInicio = Integer.parseInt(fechaDesde.substring(0, 4));
		int meses = 0;

		// The first test already holds whenever either of the other two does, so months are
		// computed whenever the start year is not after the end year, and 0 is returned otherwise.
		if ((anioInicio <= anioFinal)
				|| ((anioInicio == anioFinal) && (mesInicio <= mesFinal))
				|| ((anioInicio == anioFinal) && (mesInicio == mesFinal) && (diaInicio <= diaFinal)))
			meses = getMonths(mesInicio, mesFinal, anioInicio, anioFinal, diaInicio, diaFinal);

		return meses;
	}

	private int getMonths(int mesInicio, int mesFinal, int anioInicio, int anioFinal, int diaInicio, int diaFinal)
	{
		int dies = 0;
		int meses = 0;
		int anios = 0;

		anios = anioFinal - anioInicio;
		// Integer division by 30: with days in 1..31 the difference lies in -30..30, so it adds 1
		// or subtracts 1 only at exactly ±30 and adds nothing otherwise.
		dies = diaFinal - diaInicio;
		if (dies != 0)
			dies = dies / 30;

		// The same month and year counts as one month. Example: month 3 day 10 to month 5 day 20
		// of the next year gives 2 + 12 + 0 = 14. Month 1 day 31 to month 3 day 1 of the same year
		// gives 2 - 1 = 1.
		if ((mesFinal == mesInicio) && (anioInicio == anioFinal))
			meses = 1;
		else
			meses = (mesFinal - mesInicio) + (12 * anios) + dies;

		return meses;
	}

}
