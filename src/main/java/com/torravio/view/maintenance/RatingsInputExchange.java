/*
 * Rates a check received in a batch as rejected, or removes that rating, chosen by the F7chkRech
 * field of the incoming Detail. Both paths first copy the date, account, bank, place and document
 * number from the Detail into instance fields, and the lookup helpers read those fields, so the
 * fields must be set before any helper runs. Rating stores an "R" result and the motive on the
 * batch header and posts a commission item for received rows in PRO, or for type B rows in PEN. It
 * also expires the current observable overdraft row for rows in OBS and marks the received row
 * "REC". Unrating restores the header and posts a reversal item when the header had been rated
 * from result "0". It then reactivates the overdraft row that rating expired and marks the
 * received row "PRO".
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

/**
 * Efectua las transacciones referentes a las calificaciones de cheques.
 */
public class RatingsInputExchange extends MaintenanceCommand {
	/**
	 * Finds the batch header by lot date, document number, the account held in cresultadoreverso
	 * and the bank-place route held in descripcionadicional; verificaReversaRechazo appends
	 * further conditions to it.
	 */
	private static final String QUERYENCABEZADO = " select o from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
			+ " where o.pk.fechalote = :FECHA "
			+ " and o.numerodocumento = :NUMDOC "
			+ " and o.cresultadoreverso = :CUENTA "
			+ " and o.descripcionadicional = :RUTATRANSITO ";

	/**
	 * Keeps only the current version of the received check, the one whose fhasta equals the
	 * default expiry timestamp.
	 */
	private static final String QUERYRECIBIDOS = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
			+ " where o.pk.fechalote = :FECHA "
			+ " and o.pk.cuentagirada = :CUENTA "
			+ " and o.pk.numerocheque = :NUMCHEQUE "
			+ " and o.pk.rutatransito = :RUTATRANSITO "
			+ " and o.pk.fhasta = :v_timestamp ";

	private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o "
			+ " where o.pk.ccuenta = :CUENTA"
			+ " and o.pk.fhasta = :v_timestamp ";

	/**
	 * Finds the current observable overdraft row for an accounting date, debit account and
	 * company; reverseOverdraft expires it.
	 */
	private static final String HQLOBSERVABLE = " select o from com.torravio.hb.persistence.acco.view.Tobservableviewaccount o "
			+ "\twhere o.pk.fcontable = :FCONTABLE "
			+ "\tand o.pk.ccuenta_debito = :CUENTA "
			+ "\tand o.pk.cpersona_compania = :COMPANIA "
			+ "\tand o.pk.fhasta = :v_timestamp ";

	/**
	 * Finds a row that is no longer current and is stamped with a given lot date, which is how
	 * enableOverdraft finds the row that reverseOverdraft expired for that lot.
	 */
	private static final String HQLOBSERVABLE1 = " select o from com.torravio.hb.persistence.acco.view.Tobservableviewaccount o "
			+ "\twhere o.pk.fcontable = :FCONTABLE "
			+ "\tand o.pk.ccuenta_debito = :CUENTA "
			+ "\tand o.pk.cpersona_compania = :COMPANIA "
			+ "\tand o.pk.fhasta not in (:v_timestamp) "
			+ "\tand o.fechalote = :FECHA ";

	private static final String HQLENCABEZADORECHAZO = QUERYENCABEZADO
			+ " and o.modotransaccion = '1' "
			+ " and o.cresultado = '0' ";

	private static final String HQLCHECK = " select o from com.torravio.hb.persistence.acco.view.Tcheck o "
			+ " where o.pk.ccuenta = :CUENTA "
			+ " and o.pk.numerocheque = :CHEQUE "
			+ " and o.pk.fhasta = :v_timestamp ";

	private static final String CUENTA = "CUENTA";

	private static final String FECHA = "FECHA";

	private static final String TIMESTAMP = "v_timestamp";

	/**
	 * Concept set on the commission item; reversaRechazo sets its own concept instead.
	 */
	private static final String CONCEPTO = "45";

	private static final String SUBSYSTEM = "05";

	/**
	 * Item kind used by reversaRechazo, while executeComisionesProcesado chooses 1 or 9 by
	 * document type.
	 */
	private static final Integer RUBRO_REVERSO = 5;

	/**
	 * Event key looked up together with SUBSYSTEM for both the commission and the reversal, so
	 * both post under the same subsystem, transaction and version.
	 */
	private static final String RUBRO_COMISION = "OUTREJECTION";

	/**
	 * Shared request state read by the lookups below; both entry points overwrite all five of
	 * these fields before any lookup uses them.
	 */
	private String fecha = null;

	private String cuenta = null;

	private String banco = null;

	private String plz = null;

	private String numDoc = null;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// A flag other than "0" or "1" changes nothing, and the Detail is returned as it came.
		String flagCalificacion = pDetail.findFieldByName("F7chkRech").getValue().toString();

		if (flagCalificacion.compareTo("0") == 0)
			calificarRechazo(pDetail);
		else if (flagCalificacion.compareTo("1") == 0)
			rechazarCalificacion(pDetail);

		return pDetail;
	}

	/**
	 * Se califica un cheque como rechazado
	 * @param pDetail Detail
	 * @throws Exception TorravioException
	 */
	private void calificarRechazo(Detail pDetail) throws Exception {
		this.fecha = pDetail.findFieldByName("F4Fecha").getValue().toString();
		this.cuenta = pDetail.findFieldByName("F8Cuenta").getValue().toString();
		this.banco = pDetail.findFieldByName("F8CBanco").getValue().toString();
		this.plz = pDetail.findFieldByName("F8PlzPresent").getValue().toString();
		this.numDoc = pDetail.findFieldByName("F8NumDoc").getValue().toString();
		// Observations are optional; a null value is stored as a null reversal text on the header.
		String observaciones = (pDetail.findFieldByName("F7Observaciones").getValue() == null) ? null
				: pDetail.findFieldByName("F7Observaciones").getValue().toString();
		String codMotivoRechazo = pDetail.findFieldByName("F7CodMotivo").getValue().toString();
		String statusCheque = pDetail.findFieldByName("F7Criterio").getValue().toString();

		// Si se trata de una calificacion por falta de fondos entonces se lanza una
		// excepcion
		if (codMotivoRechazo.compareTo("1") == 0)
			throw new TorravioException("", " NO ES POSIBLE CALIFICAR CON EL MOTIVO FALTA DE FONDOS EN ESTA TRANSACCION ");

		Theadlinetransactionlote encabezado = getEncabezado();

		if (encabezado != null) {
			String aux = "";

			// Pads one-digit motives to two digits, so motive "7" gives result "R07" and motive
			// "12" gives "R12".
			if (codMotivoRechazo.length() == 1)
				aux = "0";

			// The former result code is kept in textoerror so rechazarCalificacion can restore it,
			// and modotransaccion "1" marks the header as rated.
			encabezado.setTextoerror(encabezado.getCresultado());
			encabezado.setCresultado("R" + aux + codMotivoRechazo);
			encabezado.setModotransaccion("1");
			encabezado.setCestatuscheque(statusCheque);
			// The motive is also stored as an Integer, so it has to be numeric text.
			encabezado
					.setCmotivoestatuscheque((Integer) BeanManager.convertObject(codMotivoRechazo, Integer.class));
			encabezado.setTextoerrorreverso(observaciones);
			Helper.saveOrUpdate(encabezado);
		}

		Tlotechecksreceived received = getReceived();

		// Order matters: rechazoBoleta runs first and already sets a type B row in PEN to REC, so
		// the PRO and OBS checks below then skip that row.
		if (received != null) {
		// Si es un rechazo de boleta
		rechazoBoleta(received, pDetail);

		// Si esta procesado, entonces se genera la comision y se mueve el
		// campo estadoproceso a "REC" que significa ya rechazado
		if (received.getEstadoproceso().compareTo("PRO") == 0)
			executeComisionesProcesado(received, pDetail, "C");

		// Si esta observado, se genera el reverso del sobregiro y ya
		// queda expirado el sobregiro, se cambia de igual forma a "REC"
		if (received.getEstadoproceso().compareTo("OBS") == 0)
			reverseOverdraft(received, pDetail);
		}

		// Se marca el registro recibido como rechazado
		if (received != null) {
			// Every row found ends as REC whatever its prior state, including PEN rows that are
			// not type B, which get no posting.
			received.setEstadoproceso("REC");
			Helper.saveOrUpdate(received);
		}

	}

	/**
	 * Only type B documents still in PEN get a commission here, with item kind 9, and they are
	 * marked REC at once.
	 */
	private void rechazoBoleta(Tlotechecksreceived received, Detail pDetail) throws Exception {
		if (received.getTipodocumento().compareTo("B") == 0
				&& received.getEstadoproceso().compareTo("PEN") == 0) {
			executeComisionesProcesado(received, pDetail, "B");
			updateReceived(received);
		}
	}

	private void updateReceived(Tlotechecksreceived received) throws Exception {
		received.setEstadoproceso("REC");
		Helper.saveOrUpdate(received);
	}

	/**
	 * Stamps the lot date on the current overdraft row and raises versioncontrol by one before
	 * expiring it; the lot date is the key enableOverdraft uses later. If no row matches the
	 * accounting date, nothing changes.
	 */
	private void reverseOverdraft(Tlotechecksreceived received, Detail pDetail) throws Exception {
		UtilHB util = new UtilHB();

		util.setSentence(RatingsInputExchange.HQLOBSERVABLE);
		util.setDate("FCONTABLE", pDetail.getAccountingDate());
		util.setString(RatingsInputExchange.CUENTA, received.getPk().getCuentagirada());
		util.setInteger("COMPANIA", pDetail.getCompany());
		util.setTimestamp(RatingsInputExchange.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

		Tobservableviewaccount observable = (Tobservableviewaccount) util.getObject();

		if (observable != null) {
			observable.setFechalote(received.getPk().getFechalote());
			observable.setVersioncontrol(observable.getVersioncontrol().intValue() + 1);
			Helper.expire(observable);
		}
	}

	/**
	 * Undoes reverseOverdraft by setting fhasta on the matching non-current row back to the
	 * default expiry, which makes the row current again. Because the accounting date comes from
	 * the Detail, the row is found only when unrating runs on the same accounting date as the
	 * rating did.
	 */
	private void enableOverdraft(Tlotechecksreceived received, Detail pDetail) throws Exception {
		UtilHB util = new UtilHB();

		util.setSentence(RatingsInputExchange.HQLOBSERVABLE1);
		util.setDate("FCONTABLE", pDetail.getAccountingDate());
		util.setString(RatingsInputExchange.CUENTA, received.getPk().getCuentagirada());
		util.setInteger("COMPANIA", pDetail.getCompany());
		util.setTimestamp(RatingsInputExchange.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		util.setDate(RatingsInputExchange.FECHA, received.getPk().getFechalote());

		Tobservableviewaccount observable = (Tobservableviewaccount) util.getObject();

		if (observable != null) {
			observable.getPk().setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
			Helper.saveOrUpdate(observable);
		}
	}

	/**
	 * Genera la transaccion por comision de cheque rechazado
	 * @param pDetail Detail
	 * @throws Exception TorravioException
	 */
	private void executeComisionesProcesado(Tlotechecksreceived received, Detail pDetail, String tipoDoc)
			throws Exception {
		// The item currency comes from the current version of the account held in the cuenta
		// field.
		UtilHB util = new UtilHB();

		util.setSentence(HQLMONEDACUENTA);
		util.setString(CUENTA, this.cuenta);
		util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		Integer rubro = 0;
		Taccount taccount = (Taccount) util.getObject();

		// New transaction and balance holders are placed in TransactionHelper and
		// TransactionBalance, and the same objects are passed to FinancialTransaction at the end.
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		if (TransactionHelper.getTransactionData() == null)
			this.fillThreadLocal();

		/*
		 * Subsistema, transaccion y version del evento de comision
		 */
		FinancialRequest financialRequest = null;
		// The request starts from the Detail, and its items are cleared so that only the single
		// item built here is posted.
		financialRequest = pDetail.toFinancialRequest();
		financialRequest.cleanItems();
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				SUBSYSTEM, RUBRO_COMISION,
				pDetail.getCompany());
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		// Item kind is 1 for checks ("C") and 9 for type B documents; any other type leaves it at
		// 0.
		if (tipoDoc.compareTo("C") == 0)
			rubro = 1;

		if (tipoDoc.compareTo("B") == 0)
			rubro = 9;

		ItemRequest item = new ItemRequest(rubro, pDetail.getCompany(),
				received.getPk().getCuentagirada(), Constant.BD_SUBACCOUNT, Constant.BD_ZERO,
				taccount.getCmoneda());

		// The amount is the full check value, and the request carries the document number from the
		// Detail.
		item.setAmount(received.getValorcheque());
		item.setConcept(RatingsInputExchange.CONCEPTO);
		financialRequest.addItem(item);
		financialRequest.setDocument(numDoc);
		new FinancialTransaction(financialRequest, transactionData, balanceData);
	}

	/**
	 * Installs new, empty holders; both callers have already set these before reaching the call.
	 */
	private void fillThreadLocal() throws Exception {
		// Asignamos valores al ThreadLocal
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}

	/**
	 * Elimina la calificacion de un cheque
	 * @param pDetail Detail
	 * @throws Exception TorravioException
	 */
	private void rechazarCalificacion(Detail pDetail) throws Exception {
		this.fecha = pDetail.findFieldByName("F4Fecha").getValue().toString();
		this.cuenta = pDetail.findFieldByName("F8Cuenta").getValue().toString();
		this.banco = pDetail.findFieldByName("F8CBanco").getValue().toString();
		this.plz = pDetail.findFieldByName("F8PlzPresent").getValue().toString();
		this.numDoc = pDetail.findFieldByName("F8NumDoc").getValue().toString();

		Tlotechecksreceived received = getReceived();

		// Order matters: verificaReversaRechazo has to run while the header still has
		// modotransaccion "1", because its query requires that value and the header is reset
		// further down.
		if (received != null) {
		// Se revisa si existe una reversa de un rechazo.
		verificaReversaRechazo(received, pDetail);

		// Se habilita nuevamente el sobregiro si habia sido rechazado
		enableOverdraft(received, pDetail);
		}

		Theadlinetransactionlote encabezado = getEncabezado();

		if (encabezado != null) {
			// Only a header rated by calificarRechazo holds its former result code in textoerror.
			if ("1".equals(encabezado.getModotransaccion()))
				encabezado.setCresultado(encabezado.getTextoerror());
			encabezado.setModotransaccion("0");
			encabezado.setCestatuscheque(null);
			encabezado.setCmotivoestatuscheque(null);
			encabezado.setTextoerrorreverso(null);
			Helper.saveOrUpdate(encabezado);
		}

		// The row goes back to PRO whatever state rating left it in, including type B rows that
		// were in PEN before rating.
		if (received != null) {
			received.setEstadoproceso("PRO");
			Helper.saveOrUpdate(received);
		}
	}

	/**
	 * Verifica si existe una reversa al rechazo de un cheque
	 * 
	 * @throws Exception TorravioException
	 */
	private void verificaReversaRechazo(Tlotechecksreceived received, Detail pDetail)
			throws Exception {
		// Looks for a rated header whose saved result code in textoerror is '0', keyed by the received row's check number
		// as text and by its own transit route.
		UtilHB util = new UtilHB();

		util.setSentence(QUERYENCABEZADO + " and o.modotransaccion = '1' " + " and o.textoerror = '0' ");
		util.setDate(FECHA, received.getPk().getFechalote());
		util.setString("NUMDOC", String.valueOf(received.getPk().getNumerocheque()));
		util.setString("CUENTA", received.getPk().getCuentagirada());
		util.setString("RUTATRANSITO", received.getPk().getRutatransito());

		Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();
		if (encabezado != null) {
			// The reversal is posted first, and then the current Tcheck row for the account and
			// document number is expired.
			reversaRechazo(received, pDetail);
			// Expiramos el cheque de la tabla Tcheck
			removeCheck();
		}
	}

	/**
	 * Expires the current Tcheck row for the cuenta field and the document number read as an
	 * Integer; nothing happens when no such row exists.
	 */
	private void removeCheck() throws Exception {
		UtilHB util = new UtilHB();

		util.setSentence(HQLCHECK);
		util.setString("CUENTA", this.cuenta);
		util.setInteger("CHEQUE", (Integer) BeanManager.convertObject(numDoc, Integer.class));
		util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

		Tcheck check = (Tcheck) util.getObject();

		if (check != null) {
			Helper.expire(check);
		}
	}

	/**
	 * Revierte el rechazo del cheque con el rubro de reverso
	 * 
	 * @param pDetail Detail
	 * @throws Exception TorravioException
	 */
	private void reversaRechazo(Tlotechecksreceived received, Detail pDetail) throws Exception {
		// Builds the same posting as executeComisionesProcesado, but uses item kind RUBRO_REVERSO
		// and concept "183", takes the account from the received row and has no document-type
		// choice.
		UtilHB util = new UtilHB();

		util.setSentence(HQLMONEDACUENTA);
		util.setString(CUENTA, received.getPk().getCuentagirada());
		util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

		Taccount taccount = (Taccount) util.getObject();

		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		if (TransactionHelper.getTransactionData() == null)
			this.fillThreadLocal();

		/*
		 * Subsistema, transaccion y version del evento de comision
		 */
		FinancialRequest financialRequest = null;
		financialRequest = pDetail.toFinancialRequest();
		financialRequest.cleanItems();
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				SUBSYSTEM, RUBRO_COMISION,
				pDetail.getCompany());
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		ItemRequest item = new ItemRequest(RUBRO_REVERSO, pDetail.getCompany(),
				received.getPk().getCuentagirada(), Constant.BD_SUBACCOUNT, Constant.BD_ZERO,
				taccount.getCmoneda());
		item.setAmount(received.getValorcheque());

		item.setConcept("183");
		financialRequest.addItem(item);
		financialRequest.setDocument(numDoc);
		new FinancialTransaction(financialRequest, transactionData, balanceData);
	}

	/**
	 * Regresa el encabezado de un registro en TLOTETRANSACCION
	 * 
	 * @return encabezado Theadlinetransactionlote
	 */
	private Theadlinetransactionlote getEncabezado() throws Exception {
		// Builds the route as "bank-place", so bank "12" and place "3" give "12-3", and converts
		// the date text to java.sql.Date through BeanManager.
		UtilHB util = new UtilHB();

		util.setSentence(QUERYENCABEZADO);
		util.setString(CUENTA, this.cuenta);
		util.setDate(FECHA, (Date) BeanManager.convertObject(this.fecha, Date.class));
		util.setString("NUMDOC", this.numDoc);
		util.setString("RUTATRANSITO", this.banco + "-" + this.plz);

		Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();
		return encabezado;
	}

	/**
	 * Regresa el registro vigente del cheque recibido en el lote
	 * 
	 * @return received Tlotechecksreceived
	 */
	private Tlotechecksreceived getReceived() throws Exception {
		// Unlike getEncabezado, this lookup also needs numDoc to convert to an Integer check
		// number, and it keeps only the current version of the row.
		UtilHB util = new UtilHB();

		util.setSentence(QUERYRECIBIDOS);
		util.setDate(FECHA, (Date) BeanManager.convertObject(this.fecha, Date.class));
		util.setString(CUENTA, this.cuenta);
		util.setInteger("NUMCHEQUE", (Integer) BeanManager.convertObject(this.numDoc, Integer.class));
		util.setString("RUTATRANSITO", this.banco + "-" + this.plz);
		util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

		Tlotechecksreceived received = (Tlotechecksreceived) util.getObject();
		return received;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// No reverse processing is done; the method returns null.
		return null;
	}
}
