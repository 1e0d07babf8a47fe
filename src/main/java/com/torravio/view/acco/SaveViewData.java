/*
 * Keeps an account's process-date record and its view-side data in step with a financial
 * transaction. fillAccountProcessDate builds or updates the Tprocessdateaccount held in the
 * current TransactionData, setting capitalization, cut and immobilization-end dates and product
 * codes, and queues it there only when it has a cut date. saveAccountData later reads that record
 * back from the same transaction data. It records the minimum balance and last movement date and
 * persists the record, then writes overdraft data, no-poster transactions, movement counters and
 * average balances. The two entry points share the transactiondata and fechaContable fields.
 */
package com.torravio.view.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.acco.subsystemdata.SaveSubsystemDataCommand;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcountmovementaccount;
import com.torravio.hb.persistence.acco.TcountmovementaccountKey;
import com.torravio.hb.persistence.acco.view.Tnopostertransactionaccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.prod.view.Tproductmaxmovement;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.view.common.ViewHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.hibernate.NonUniqueObjectException;

/**
 * Procesador
 * 
 */
public class SaveViewData implements SaveSubsystemDataCommand {

	/**
	 * Refetched from TransactionHelper at the start of each public entry point, so every private
	 * helper works on the transaction that was current at the last entry call.
	 */
	private TransactionData transactiondata;

	/**
	 * Set only by fillAccountProcessDate and read by fillCapitalizeDate, so the capitalization
	 * calculation relies on that entry point having run first on this instance.
	 */
	private java.sql.Date fechaContable;

	/**
	 * LLena procesdate
	 * 
	 */
	public void fillAccountProcessDate(FinancialRequest pFinancialRequest, Taccount pTaccount) throws Exception {
		// Must be assigned before fillCapitalizeDate is called below, because that method adds the
		// capitalization days to this date.
		this.fechaContable = pFinancialRequest.getProcessdate();
		this.transactiondata = TransactionHelper.getTransactionData();
		Tprocessdateaccount tprocessdateaccount = this.transactiondata.getTprocessdateaccount(
				pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
		// With no record for this account and company in the transaction data, a new one is keyed
		// from the account; it survives only if it gets a cut date further down.
		if (tprocessdateaccount == null) {
			TprocessdateaccountKey key = new TprocessdateaccountKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk()
					.getCpersona_compania());
			tprocessdateaccount = new Tprocessdateaccount(key);
		}
		ViewAccount view = new ViewAccount(pTaccount);
		tprocessdateaccount.getPk().setCcuenta(pTaccount.getPk().getCcuenta());
		// An existing capitalization date may be kept or replaced here, so this runs before the
		// savings-programme copy at the end.
		fillCapitalizeDate(tprocessdateaccount, view);
		tprocessdateaccount.setFcorte(view.getCutDate());

		/**
		 * Si la transaccion afecta la inmovilizacion se calcula la fecha de
		 * fin de inmovilizacion segun los dias del producto
		 */
		Transactionid transactionid = FinancialHelper.getInstance().getTransactionid(
				pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
				pFinancialRequest.getVersion());

		// Only the flag value "1" triggers the calculation; a null transactionid or a null flag
		// skips it and leaves finmovilizacion unchanged. The end date starts from the transaction
		// data's accounting date, not the request's process date, advanced by the product's
		// immobilization days on a 365/365 base.
		if (transactionid != null && transactionid.getAfectainmovilizacion() != null
				&& transactionid.getAfectainmovilizacion().compareTo("1") == 0) {
			Dates finmovilizacion = new Dates(this.transactiondata.getAccountingdate(), CalculationBase.B365365);
			Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(
					pTaccount.getPk().getCpersona_compania(), pTaccount.getCsubsistema(),
					pTaccount.getCgrupoproducto(), pTaccount.getCproducto());
			finmovilizacion.addDaysBased(tviewproduct.getDiasinmovilizacion(), null);
			tprocessdateaccount.setFinmovilizacion(finmovilizacion.getDate());
		}
		// Additional data
		tprocessdateaccount.setCsubsistema(pTaccount.getCsubsistema());
		tprocessdateaccount.setCgrupoproducto(pTaccount.getCgrupoproducto());
		tprocessdateaccount.setCproducto(pTaccount.getCproducto());
		tprocessdateaccount.setCsucursal(pTaccount.getCsucursal());

		// This second product lookup goes through Helper.getBean with a key that carries the
		// default expiry timestamp.
		TviewproductKey key = new TviewproductKey(pTaccount.getPk().getCpersona_compania(),
				pTaccount.getCsubsistema(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tviewproduct tviewproduct = (Tviewproduct) Helper.getBean(Tviewproduct.class, key);

		/*
		 * Si la cuenta tiene un programa de ahorros entonces su fecha
		 * programada es igual a la capitalizacion
		 */

		if (tviewproduct.getCfrecuencia_ahorro() != null) {
			// Accounts whose product has a savings frequency copy the capitalization date computed
			// above into the programmed capitalization date.
			tprocessdateaccount.setFcapitalizaprogramado(tprocessdateaccount.getFcapitalizacion());
		}
		/**
		 * Si tiene fecha de corte entonces se guarda toda la informacion
		 */
		if (tprocessdateaccount.getFcorte() != null) {
			// A record without a cut date is not added, so a newly created record with no cut date
			// is discarded.
			this.transactiondata.addTprocessdateaccount(tprocessdateaccount);
		}

	}

	/*
	 * LLena la fecha de capitalizacion del prod view
	 */
	private void fillCapitalizeDate(Tprocessdateaccount pTprocessdateaccount, ViewAccount pViewAccount)
			throws Exception {
		// Verificar si la cuenta tiene configurados dias para capitalizar sus
		// intereses
		if (pViewAccount.getTviewAccount().getDiasparacapitalizacion() != null) {
			// Se resta un dia para que coincidan el conteo de dias con la fecha
			// de calendario
			int daystocapitalize = pViewAccount.getTviewAccount().getDiasparacapitalizacion().intValue() - 1;
			// Example: with 30 capitalization days, daystocapitalize is 29, so a process date of
			// March 1 gives March 30, counting the start date as day one.
			Date d = this.fechaContable;
			// Establecer la fecha de acuerdo a los dias de capitalizacion
			Dates dates = new Dates(d, CalculationBase.B365365);
			dates.addField(Calendar.DAY_OF_YEAR, daystocapitalize);
			d = dates.getDate();
			// verificar si existe fecha de capitalizacion
			if (pTprocessdateaccount.getFcapitalizacion() == null) {
				// Si no existe poner la fecha calculada
				pTprocessdateaccount.setFcapitalizacion(d);
			} else {
				// Si existe, verificar que los dias desde la ultima capitalizacion sean mayores a los dias de capitalizacion
				int days = dates.substract(new Dates(pTprocessdateaccount.getFcapitalizacion()));
				// days is the Dates difference between the newly computed date and the stored one.
				// The stored date is replaced only when that difference exceeds daystocapitalize;
				// otherwise it is kept.
				if (days > daystocapitalize) {
					// Si es mayor, se reemplaza por la fecha calculada
					pTprocessdateaccount.setFcapitalizacion(d);
				}
			}
		} else {
			// Si no tiene, entonces poner la fecha que trae por defecto el prod
			pTprocessdateaccount.setFcapitalizacion(pViewAccount.getCapitalizeDate());
		}
	}

	public void saveAccountData(Taccount pTaccount) throws Exception {

		// Refetched so this call uses the current transaction data even when
		// fillAccountProcessDate never ran on this instance.
		this.transactiondata = TransactionHelper.getTransactionData();
		Tprocessdateaccount tprocessdateaccount = this.transactiondata.getTprocessdateaccount(
				pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
		// Minimum balance is recorded when there is no record or no last movement, or when the
		// accounting date is not later than the last movement. On a later date it is recorded only
		// if the minimum balance flag is null or "0".
		Boolean process = false;
		if (tprocessdateaccount != null && tprocessdateaccount.getFultimomovimiento() != null
				&& this.transactiondata.getAccountingdate().compareTo(tprocessdateaccount.getFultimomovimiento()) > 0) {
			if (tprocessdateaccount.getRegistrasaldominimo() == null
					|| tprocessdateaccount.getRegistrasaldominimo().compareTo("0") == 0) {
				process = true;
			}
		} else {
			process = true;
		}
		Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(pTaccount.getPk().getCpersona_compania(),
				pTaccount.getCsubsistema(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto());
		// The null-or-not state of the record is passed on; it decides which saving steps run in
		// the private overload.
		saveAccountData(pTaccount, process, tvp, tprocessdateaccount);

	}

	private void saveAccountData(Taccount pTaccount, boolean process, Tviewproduct tvp,
			Tprocessdateaccount tprocessdateaccount) throws Exception {
		// Without a record, the minimum balance, last-movement date and process-date save are
		// skipped, and averages always go through AverageBalances.
		boolean existTprocessdateaccount = tprocessdateaccount != null;

		if (existTprocessdateaccount) {
			if (process) {
				RecordMinimumBalance delegate = new RecordMinimumBalance();
				// The delegate's result is stored as "1" or "0"; on a later accounting date a
				// stored "1" keeps the minimum balance from being recorded again.
				boolean isRegistrasaldominimo = delegate.process(pTaccount, this.transactiondata.getAccountingdate());
				tprocessdateaccount.setRegistrasaldominimo(isRegistrasaldominimo ? "1" : "0");
			}

			// Updated whether or not process was true. Later calls on this same accounting date
			// are therefore not "later" than the last movement and always process.
			tprocessdateaccount.setFultimomovimiento(this.transactiondata.getAccountingdate());

			saveProcessDate(tprocessdateaccount);
		}

		// Runs even when the record is null; RecordOverdraft receives that null.
		saveOverdraftRegister(tprocessdateaccount, pTaccount, this.transactiondata.getAccountingdate());
		saveNoPrintedTransactions();
		saveTransactionsCounter(pTaccount);

		// Only products with cheques set to "1" that also have a record use CutAverangeBalance,
		// which receives the record's cut date; every other case uses AverageBalances.
		if (existTprocessdateaccount && tvp.getCheques() != null && tvp.getCheques().compareTo("1") == 0) {
			new CutAverangeBalance(pTaccount, this.transactiondata.getAccountingdate(),
					tprocessdateaccount.getFcorte());
		} else {
			new AverageBalances(pTaccount, this.transactiondata.getAccountingdate());
		}
	}

	/**
	 * Graba los datos de la última transacción realizada
	 * 
	 * @throws Exception
	 *             Error por acceso a la base de datos
	 */
	private void saveProcessDate(Tprocessdateaccount pTprocessdateaccount) throws Exception {
		if (pTprocessdateaccount != null) {
			// The entity name given to saveOrUpdate is the record's runtime class name.
			Helper.saveOrUpdate(pTprocessdateaccount.getClass().getName(), pTprocessdateaccount);
		}
	}

	private void saveTransactionsCounter(Taccount taccount) throws Exception {

		List<Item> items = this.transactiondata.getItems();
		// Defaults to credit and switches to "D" only when a qualifying debit item is found below.
		String debitocredito = "C";
		Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());

		for (Item item : items) {
			// Only items whose transaction code equals their origin transaction code are checked.
			// One debit on this account makes the whole transaction count once as a debit; a
			// credit and a debit on the account add one debit and no credit.
			if (item.getMovement().getCtransaccion().compareTo(item.getMovement().getCtransaccion_origen()) == 0) {
				if (item.getMovement().getCcuenta().compareTo(taccount.getPk().getCcuenta()) == 0
						&& item.getMovement().getDebitocredito().compareTo("D") == 0) {
					debitocredito = "D";
					break;
				}
			}
		}
		// The counter key comes from the request's origin transaction fields, not the subsystem
		// and transaction looked up in fillAccountProcessDate.
		TransactionidKey transactionidkey = new TransactionidKey(this.transactiondata.getFinancialTransaction()
				.getFinancialRequest().getOrigintransactionsubsystem(), this.transactiondata
				.getFinancialTransaction().getFinancialRequest().getOrigintransactioncode(),
				this.transactiondata.getFinancialTransaction().getFinancialRequest()
				.getOrigintransactionversion());

		Transactionid transactionid = (Transactionid) Helper.getSession().get(Transactionid.class, transactionidkey);

		// Movements are counted only when the product has a max-movement configuration matching
		// this transaction.
		if (this.verifyMaxControl(taccount, transactionid)) {

			Tcountmovementaccount tcountmovementaccount = ViewHelper.getInstance().getTcountmovementaccount(
					taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania(),
					transactionid.getPk().getCsubsistema(), transactionid.getPk().getCtransaccion(),
					transactionid.getPk().getVersiontransaccion());

			// A new counter is keyed with the default expiry date and the product's cut frequency,
			// and starts both counts at zero, so its first movement stores 1.
			if (tcountmovementaccount == null) {
				TcountmovementaccountKey tcountmovementaccountKey = new TcountmovementaccountKey(taccount.getPk()
						.getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_DATE, transactionid.getPk().getCsubsistema(),
						transactionid.getPk().getCtransaccion(), transactionid.getPk().getVersiontransaccion(),
						taccount.getPk().getCpersona_compania(), tvp.getCfrecuencia_corte());
				tcountmovementaccount = new Tcountmovementaccount(tcountmovementaccountKey,
						this.transactiondata.getAccountingdate());
				tcountmovementaccount.setNumerocreditos(Integer.valueOf(0));
				tcountmovementaccount.setNumerodebitos(Integer.valueOf(0));
			}
			// The calculation date is refreshed on every counted movement, whether the counter is
			// new or existing.
			tcountmovementaccount.setFcontablecalculo(this.transactiondata.getAccountingdate());
			if (tcountmovementaccount != null) {
				if (debitocredito.compareTo("C") == 0) {
					tcountmovementaccount.setNumerocreditos(Integer.valueOf(tcountmovementaccount.getNumerocreditos()
							.intValue() + 1));
				} else {
					tcountmovementaccount.setNumerodebitos(Integer.valueOf(tcountmovementaccount.getNumerodebitos()
							.intValue() + 1));
				}
				Helper.saveOrUpdate(tcountmovementaccount);
			}
		}
	}

	private Boolean verifyMaxControl(Taccount pAccount, Transactionid transactionid) throws Exception {
		List<Tproductmaxmovement> lproductmaxmovement = ViewHelper.getInstance().getCounterTransaction(pAccount);

		for (Tproductmaxmovement obj : lproductmaxmovement) {

			// Rows with a null counter level never match.
			if (obj.getNivelcontador() != null) {
				// "P" matches any transaction, "G" needs both group codes non-null and equal, and
				// "T" needs subsystem, code and version all equal. The first matching row returns
				// true; an empty list or no match returns false.
				boolean isProduct = obj.getNivelcontador().compareTo("P") == 0;
				boolean isGroupTransaccion = obj.getNivelcontador().compareTo("G") == 0
						&& (obj.getCgrupotransaccion() != null && transactionid.getCgrupotransaccion() != null && obj
								.getCgrupotransaccion().compareTo(transactionid.getCgrupotransaccion()) == 0);
				boolean isLevelTransaccion = obj.getNivelcontador().compareTo("T") == 0
						&& (obj.getCsubsistema_transaccion() != null && obj.getCtransaccion() != null
								&& obj.getVersiontransaccion() != null
								&& obj.getCsubsistema_transaccion().compareTo(transactionid.getPk().getCsubsistema()) == 0
								&& obj.getCtransaccion().compareTo(transactionid.getPk().getCtransaccion()) == 0 && obj
								.getVersiontransaccion().compareTo(transactionid.getPk().getVersiontransaccion()) == 0);

				if (isProduct || isGroupTransaccion || isLevelTransaccion) {
					return true;
				}
			}
		}
		return false;
	}

	private void saveNoPrintedTransactions() throws Exception {

		List<Tnopostertransactionaccount> noprits = this.transactiondata.getTnopostertransactionaccount();
		// A null list is skipped; each record is saved on its own, starting at attempt 0.
		if (noprits != null) {
			for (Tnopostertransactionaccount obj : noprits) {
				saveNoPrintedTransactionsBean(obj, 0);
			}
		}
	}

	/**
	 * Attempts 0 to 2 run inside the try block; the attempt at this value is the last one and is
	 * made outside it.
	 */
	private final Integer maxTries = 3;

	private void saveNoPrintedTransactionsBean(Tnopostertransactionaccount tnpta, Integer tries) throws Exception {
		if (tries < maxTries) {
			try {
				Helper.saveOrUpdate(tnpta);

			} catch (NonUniqueObjectException e) {
				Timestamp time = ApplicationDates.getDBTimestamp();
				TorravioLogger
						.getLogger()
						.warn("Registro de posteo ya existente, se reintentará nuevamente (ftransaccion = " + time + ", intento #" + tries + ")",
								e);
				tnpta.getPk().setFtransaccion(time);
				saveNoPrintedTransactionsBean(tnpta, tries + 1);
			} catch (Exception ex) {
				TorravioLogger.getLogger().error("Errores al guardar el posteo de la transaccion", ex);
			}
		} else {
			// The fourth and final attempt, with a new timestamp. Any exception here propagates
			// through the retry frames to the caller.
			tnpta.getPk().setFtransaccion(ApplicationDates.getDBTimestamp());
			Helper.saveOrUpdate(tnpta);
		}
	}

	private void saveOverdraftRegister(Tprocessdateaccount pTprocessdateaccount, Taccount pTaccount, Date pAccountingDate)
			throws Exception {
		RecordOverdraft delegate = new RecordOverdraft();
		// Receives the possibly null process-date record together with the account and accounting
		// date.
		delegate.process(pTprocessdateaccount, pTaccount, pAccountingDate);

	}

}
