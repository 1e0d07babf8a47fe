/*
 * Closes the clearing batch for the accounting date given in FECHACONT. It loads the current
 * received checks of that date whose process state is OBS, and each one is passed to payCheck from
 * DebitGeneralLote. The overridden actualizaStatusReceives records a check's outcome by flag: 0
 * marks it PRO, and 1 marks it REC and posts a protest for the denied-clearing event. The protest
 * builds a one-item financial request from a clone of the detail, reusing the thread's
 * TransactionData when one is present.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.EventTypes;

import java.sql.Date;
import java.util.List;

public class CierreCamaraLote extends DebitGeneralLote {

	private static final long serialVersionUID = -6594629941316067338L;

	private static final String FECHA = "FECHA";

	/**
	 * Process state that the batch query selects.
	 */
	private static final String ESTADOS = "OBS";

	private static final String PRO = "PRO";

	private static final String TIMESTAMP = "v_timestamp";

	/**
	 * Reason status set on every protest request.
	 */
	private static final Integer FALTA_FONDOS = 1;

	/**
	 * Matches checks of one batch date that are current (fhasta at the default expiry timestamp)
	 * and in the bound states; ESTADO is bound to the single value OBS.
	 */
	private static final String HQLDEBITCARDLOTE = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
			+ " where o.pk.fechalote = :FECHA and o.pk.fhasta = :v_timestamp and o.estadoproceso in (:ESTADO) ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String fecha = pDetail.findFieldByName("FECHACONT").getValue()
				.toString();
		UtilHB util = new UtilHB();
		util.setSentence(HQLDEBITCARDLOTE);
		// The FECHACONT string is converted to a java.sql.Date for the FECHA parameter.
		util.setDate(FECHA, (Date) BeanManager.convertObject(fecha, Date.class));
		util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		util.setString("ESTADO", ESTADOS);
		List<Tlotechecksreceived> listaCheques = util.getResults();
		if (listaCheques != null) {
			// Anything thrown while paying one check is logged, so the remaining checks in the
			// batch are still processed.
			for (Tlotechecksreceived check : listaCheques) {
				try {
					this.payCheck(pDetail, check);
				} catch (Throwable e) {
					TorravioLogger.getLogger().error("Error processing check " + check.getPk().getNumerocheque(), e);
					continue;
				}
			}
		}
		return pDetail;
	}

	@Override
	protected void actualizaStatusReceives(Tlotechecksreceived check, int flag, Detail pDetail)
			throws Exception {
		String mensaje = null;
		// Flags other than 0 and 1 leave the state unchanged, but the check is still saved below.
		if (flag == 0) {
			mensaje = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
			check.setEstadoproceso(PRO);
		}

		if (flag == 1) {
			// The protest is posted before the save, so an exception from it leaves the check
			// unsaved.
			check.setEstadoproceso("REC");
			// Realizar la transaccion Protest
			this.protestCheck(pDetail, check);
		}
		Helper.saveOrUpdate(check);
	}

	/**
	 * Protesta el cheque ejecutando la transaccion del evento de camara negada
	 * 
	 * @param pDetail
	 * @param tcheck
	 * @throws Exception
	 */
	protected void protestCheck(Detail pDetail, Tlotechecksreceived tcheck)
			throws Exception {
		// The event is looked up by the subsystem of the inherited taccount field, so that field
		// must already hold the check's account.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(
						taccount.getCsubsistema(),
						EventTypes.CLEARING_NEGATE.getEvent(),
						pDetail.getCompany());

		this.executeFinantialTransaction(pDetail, tcheck, event);
	}

	private void executeFinantialTransaction(Detail pDetail,
			Tlotechecksreceived tcheck, Tsubsystemtransactionevent event)
			throws Exception {
		// The request is built from a clone rather than from pDetail itself.
		Detail det = (Detail) pDetail.clone();
		TransactionData transactionData = TransactionHelper.getTransactionData();
		// The thread's TransactionData is reused if set, otherwise a new one is created and
		// stored; the BalanceData is replaced on every call.
		if (transactionData == null) {
			transactionData = new TransactionData();
			/** Almacena estos obj en el ThreadLocal */
			TransactionHelper.setTransactionData(transactionData);
		}
		BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		FinancialRequest freq = det.toFinancialRequest();
		if (TransactionHelper.getTransactionData() == null) {
			fillThreadLocal();
		}
		freq.setMessageId(MessageIdGenerator.getInstance().generateId(
				pDetail.getChannel()));
		// The movement sequence continues from the thread's last financial transaction, or is 0
		// when none has run.
		freq.setSequencemovement(this.returSecuenceMovement());
		// Items copied from the detail are removed, so the request carries only the single protest
		// item added below.
		freq.cleanItems();
		freq.setMode("I");
		freq.setSubsystem(event.getCsubsistema_transaccion());
		freq.setTransaction(event.getCtransaccion());
		freq.setDocument(String.valueOf(tcheck.getPk().getNumerocheque()));
		freq.setReasonstatus(FALTA_FONDOS);

		// Item 1 carries the check value on the check's account, in the currency of the inherited
		// account.
		ItemRequest item = new ItemRequest(Integer.valueOf(1),
				det.getCompany(), tcheck.getCcuenta(),
				Constant.BD_ZERO_INTEGER, tcheck.getValorcheque(),
				taccount.getCmoneda());
		freq.addItem(item);
		// Only the constructor is called; the created object is not kept.
		new FinancialTransaction(freq, transactionData, balanceData);
	}

	/**
	 * Reads the sequence movement from the response of the thread's current financial transaction,
	 * or returns 0 when there is none. TransactionData must already be set on the thread.
	 */
	private Integer returSecuenceMovement() throws Exception {
		Integer sequenceMovement = 0;
		if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
			sequenceMovement = 0;
		} else {
			sequenceMovement = TransactionHelper.getTransactionData()
					.getFinancialTransaction().getFinancialResponse()
					.getSequencemovement();
		}

		return sequenceMovement;
	}

	/**
	 * Do not apply reverse
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// No reversal: null is returned instead of the detail.
		return null;
	}

	/**
	 * Stores fresh TransactionData and BalanceData on the thread, replacing any that are held.
	 */
	private void fillThreadLocal() throws Exception {

		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		/** Almacena estos obj en el ThreadLocal */
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);

	}
}
