/*
 * Releases a funds withholding on an account, in full or in part, and undoes such a release on
 * reversal. The normal path finds the current account withholding row, either by the concept of
 * the automatic blocking event or by the DOCUMENTO field of the request. It adds the movement
 * amount to the released total, subtracts it from the pending total and sets the status. It then
 * subtracts the same amount from the person's withholding row with the same document number. The
 * reverse path finds the row stamped with the reversed message id, reloads its current version and
 * adds the amount back to both rows. The status field carries the outcome of findPendiente or
 * nuevoMontoPendiente to the setter that follows them.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

public class AccountWithholdRelease implements CommandItem {
	/**
	 * Appended to every lookup that binds v_timestamp, so only rows whose fhasta equals
	 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP are matched.
	 */
	private static final String HQLFHASTA = "AND t.pk.fhasta = :v_timestamp ";

	/**
	 * Account withholding row keyed by account, document number and company.
	 */
	private static String hQLAccountWithhold = new StringBuilder()
			.append("FROM com.torravio.hb.persistence.acco.Taccountfundsretention t ")
			.append("WHERE t.pk.ccuenta=:vCuenta ")
			.append("AND t.pk.numerodocumento=:vDocumento ")
			.append("AND t.pk.cpersona_compania=:vCompania ").append(HQLFHASTA).toString();

	/**
	 * Person withholding row keyed by person and document number, with no account or company
	 * filter.
	 */
	private static String hQLAccountWithhold2 = new StringBuilder()
			.append("FROM com.torravio.hb.persistence.person.Tpersonfundsretention t ")
			.append("WHERE t.pk.cpersona=:vCpersona ")
			.append("AND t.pk.numerodocumento=:vDocumento ").append(HQLFHASTA).toString();

	/**
	 * Matches on the message id that executeNormal writes into the row, so a reversal can find the
	 * row touched by the original release; this query has no timestamp filter.
	 */
	public static String hQLREVERSE = new StringBuilder()
			.append("FROM com.torravio.hb.persistence.acco.Taccountfundsretention t ")
			.append("WHERE t.numeromensaje = :vnumeromensaje ").toString();

	/**
	 * Same keys as hQLAccountWithhold; used to reload the current row after hQLREVERSE has found a
	 * row by message id.
	 */
	private static String hQLREVERSEfindVigente = new StringBuilder()
			.append(" FROM com.torravio.hb.persistence.acco.Taccountfundsretention t ")
			.append("WHERE t.pk.ccuenta=:vCuenta ")
			.append("AND t.pk.cpersona_compania=:vCompania ")
			.append("AND t.pk.numerodocumento=:vDocumento ").append(HQLFHASTA).toString();

	/**
	 * Finds the row by account, company and concept instead of document number, for the
	 * compensation path.
	 */
	private static String hQLFINDBYCONCEPT = new StringBuilder()
			.append("FROM com.torravio.hb.persistence.acco.Taccountfundsretention t ")
			.append(" WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania ")
			.append(HQLFHASTA).append("AND t.cconcepto = :vConcept ").toString();

	private static final String COMPANIA = "vCompania";
	/**
	 * Field name read from the request detail, not a query parameter; the document parameter is
	 * bound under the literal vDocumento.
	 */
	private static final String DOCUMENTO = "DOCUMENTO";
	private static final String CPERSONA = "vCpersona";
	private static final String CUENTA = "vCuenta";
	private static final String FHASTA = "v_timestamp";

	/**
	 * Set by findPendiente or nuevoMontoPendiente and read by the setEstatusretencion call that
	 * follows them, so those calls must come first; the value lives on the instance between calls.
	 */
	private String status;

	@Override
	public void executeNormal(Movement pMovement) throws Exception {
		Taccountfundsretention taccountblokingfunds = null;
		Taccount taccount = TransactionHelper.getTransactionData().getAccount(
				pMovement.getCpersona_compania(), pMovement.getCcuenta());
		Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(
				taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(),
				taccount.getCgrupoproducto(), taccount.getCproducto());
		// Compensation case: the product flag compensacionservicio is "1", and both the
		// transaction and the subsystem differ from the movement's origin ones; the row is then
		// found by the concept of the automatic blocking event rather than by document.
		if (tviewproduct.getCompensacionservicio() != null
				&& tviewproduct.getCompensacionservicio().compareTo("1") == 0
				&& pMovement.getCtransaccion().compareTo(pMovement.getCtransaccion_origen()) != 0
				&& pMovement.getCsubsistema().compareTo(pMovement.getCsubsistema_origen()) != 0) {
			taccountblokingfunds = findBlockRecordByConcept(taccount,
					ProcessTypes.AUTOMATIC_BLOCKING.getProcess());
		} else {
			// Without a non-null DOCUMENTO value the record stays null and the private
			// executeNormal raises DVI148.
			String vDocumento = "";
			if (RequestData.getDetail().findFieldByName(DOCUMENTO) != null
					&& RequestData.getDetail().findFieldByName(DOCUMENTO).getValue() != null) {
				VerifyControlField verifyControlField = new VerifyControlField();
				verifyControlField
						.existField(RequestData.getDetail(), DOCUMENTO);
				vDocumento = (String) BeanManager.convertObject(RequestData.getDetail()
						.findFieldByName(DOCUMENTO).getValue(), String.class);
				taccountblokingfunds = findBlockRecordByDocument(pMovement, vDocumento);
			}
		}
		// Hands the found row, which may be null, to the overload that validates and applies the
		// release.
		executeNormal(taccountblokingfunds, pMovement);
	}

	private void executeNormal(Taccountfundsretention taccountblokingfunds, Movement pMovement)
			throws Exception {
		// A null lookup gives DVI148, and a row already fully released gives DVI102, so a closed
		// withholding cannot be released again.
		if (taccountblokingfunds == null) {
			throw new TorravioException("DVI148", "RETENCIÓN PARA LA CUENTA {0} NO LOCALIZADA.",
					new Object[] { pMovement.getCcuenta() });
		} else if (taccountblokingfunds.getEstatusretencion().equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType())) {
			throw new TorravioException("DVI102", "LA RETENCIÓN YA FUE LEVANTADA TOTALMENTE",
					new Object[] {});
		}
		// ACA HAY QUE OBTENER SI EL MONTO ES ACTUAL PENDIENTE O YA HUBIERON ALGUNOS LEVANTAMIENTOS
		if (taccountblokingfunds.getMontoliberado() == null) {
			// On the first release the released total starts at the movement amount; later
			// releases add to it.
			taccountblokingfunds.setMontoliberado(pMovement.getValormonedacuenta());
		} else {
			taccountblokingfunds.setMontoliberado(taccountblokingfunds.getMontoliberado().add(
					pMovement.getValormonedacuenta()));
		}

		// Validates the amount and computes the new pending total, setting status as a side
		// effect; for example, pending 100 and release 40 gives 60 with status INGRESADA.
		taccountblokingfunds.setMontopendiente(findPendiente(
				taccountblokingfunds.getMontopendiente(), pMovement.getValormonedacuenta()));

		// Must follow findPendiente, which is what sets status.
		taccountblokingfunds.setEstatusretencion(status);
		// Storing the message id lets executeReverse find this row through hQLREVERSE.
		taccountblokingfunds.setNumeromensaje(RequestData.getDetail().getMessageId());
		taccountblokingfunds.setCusuario(RequestData.getDetail().getUser());
		// The accounting date, branch, office and user of the request are stamped on both the
		// account and the person rows.
		Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(
				RequestData.getDetail().getCompany(), 0);
		taccountblokingfunds.setFcontable(vFechaContable.getFcontable());
		taccountblokingfunds.setCsucursal(RequestData.getDetail().getOriginBranch());
		taccountblokingfunds.setCoficina(RequestData.getDetail().getOriginOffice());
		Helper.update(taccountblokingfunds);

		// The person row is located by the document number of the account row just updated, so
		// both rows share a document even when the account row was found by concept.
		String vDocumento = taccountblokingfunds.getPk().getNumerodocumento();
		Tpersonfundsretention tpersonfundsretention = findBlockRecordPerson(pMovement, vDocumento);

		// The person's retained total drops by the released amount.
		tpersonfundsretention.setMontoretenido(tpersonfundsretention.getMontoretenido().subtract(
				pMovement.getValormonedacuenta()));

		tpersonfundsretention.setFcontable(vFechaContable.getFcontable());
		tpersonfundsretention.setCsucursal(RequestData.getDetail().getOriginBranch());
		tpersonfundsretention.setCoficina(RequestData.getDetail().getOriginOffice());
		tpersonfundsretention.setCusuario(RequestData.getDetail().getUser());
		Helper.update(tpersonfundsretention);
	}

	/**
	 * Calcula el monto pendiente luego del levantamiento y fija el estatus de la retencion.
	 */
	public BigDecimal findPendiente(BigDecimal vValorPendiente, BigDecimal vMontoDeliverado)
			throws Exception {
		// Zero or negative amounts are rejected with DVI146, since compareTo returns 1 only for a
		// strictly greater value.
		if (vMontoDeliverado.compareTo(Constant.BD_ZERO) != 1) {
			throw new TorravioException("DVI146",
					"EL VALOR A DESBLOQUEAR DEBE SER MAYOR A CERO.", new Object[] {});
		}
		// Releasing more than is pending gives DVI147; releasing exactly the pending amount is
		// allowed.
		if (vMontoDeliverado.compareTo(vValorPendiente) == 1) {
			throw new TorravioException("DVI147",
					"EL VALOR A DESBLOQUEAR {0} SUPERA EL SALDO BLOQUEADO DISPONIBLE {1}.",
					new Object[] { vMontoDeliverado.toString(), vValorPendiente.toString() });
		} else {
			BigDecimal vPendiente = vValorPendiente.subtract(vMontoDeliverado);
			// For example, pending 100 and release 100 gives 0 with status LEVANTAMIENTO_TOTAL,
			// while pending 100 and release 30 gives 70 with status INGRESADA; compareTo also
			// treats 0.00 as zero.
			if (vPendiente.compareTo(Constant.BD_ZERO) == 0) {
				status = BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType();
			} else {
				status = BlockedStatusTypes.INGRESADA.getType();
			}
			return vPendiente;
		}
	}

	/**
	 * Obtiene el registro de la tabla <b>Taccountfundsretention</b> relacionado con la cuenta del
	 * Movimiento identificado por el numero de documento
	 * 
	 * @param pMovement
	 * @param vDocumento
	 *            numero de documento
	 * @return registro de la tabla <b>Taccountfundsretention</b>
	 * @throws Exception
	 */
	public Taccountfundsretention findBlockRecordByDocument(Movement pMovement, String vDocumento)
			throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLAccountWithhold);
		utilHB.setString(CUENTA, pMovement.getCcuenta());
		utilHB.setString("vDocumento", vDocumento);
		utilHB.setInteger(COMPANIA, pMovement.getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The caller treats a null result as DVI148.
		return (Taccountfundsretention) utilHB.getObject();
	}

	/**
	 * Obtiene el registro de la tabla <b>Tpersonfundsretention</b> relacionado con la persona del
	 * Movimiento identificado por el numero de documento
	 * 
	 * @param pMovement
	 * @param vDocumento
	 *            numero de documento
	 * @return registro de la tabla <b>Tpersonfundsretention</b>
	 * @throws Exception
	 */
	public Tpersonfundsretention findBlockRecordPerson(Movement pMovement, String vDocumento)
			throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLAccountWithhold2);
		// Bound to the movement's client person, not to the company.
		utilHB.setInteger(CPERSONA, pMovement.getCpersona_cliente());
		utilHB.setString("vDocumento", vDocumento);
		utilHB.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tpersonfundsretention) utilHB.getObject();
	}

	/**
	 * Adds the reversed movement's amount back onto the pending amount of the record matched by
	 * hQLREVERSEfindVigente and onto the person's retained amount.
	 */
	@Override
	public void executeReverse(Movement pMovement) throws Exception {
		// Row last written under the message id being reversed, or DVI149 if there is none.
		Taccountfundsretention taccountblokingfunds = obtainObject(pMovement);
		// Current version of that row, reloaded by account, company and document; the amounts are
		// applied to this one.
		Taccountfundsretention taccountblokingfundsVigente = obtainObjectVigente(taccountblokingfunds);
		BigDecimal vMontoReversado = pMovement.getValormonedacuenta();
		// Undoes a release: pending grows and released shrinks by the same amount, so pending 60,
		// released 40 and a reversal of 40 give 100 and 0.
		taccountblokingfundsVigente.setMontopendiente(nuevoMontoPendiente(
				taccountblokingfundsVigente.getMontopendiente(), vMontoReversado));
		taccountblokingfundsVigente.setMontoliberado(taccountblokingfundsVigente.getMontoliberado()
				.subtract(vMontoReversado));
		// nuevoMontoPendiente has just set status.
		taccountblokingfundsVigente.setEstatusretencion(status);
		Helper.update(taccountblokingfundsVigente);

		Tpersonfundsretention tpersonfundsretention = findBlockRecordPerson(pMovement,
				taccountblokingfunds.getPk().getNumerodocumento());
		// Restores the person's retained total by the reversed amount.
		tpersonfundsretention.setMontoretenido(tpersonfundsretention.getMontoretenido().add(
				vMontoReversado));
		Helper.update(tpersonfundsretention);
	}

	public Taccountfundsretention obtainObject(Movement pMovement) throws Exception {
		// Message id of the transaction being reversed, taken from the request detail.
		String vMensaje = RequestData.getDetail().getMessageidreverse().toString();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLREVERSE);
		utilHB.setString("vnumeromensaje", vMensaje);
		Taccountfundsretention taccountblokingfunds = (Taccountfundsretention) utilHB.getObject();
		if (taccountblokingfunds == null) {
			throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});
		}
		return taccountblokingfunds;
	}

	public Taccountfundsretention obtainObjectVigente(Taccountfundsretention taccountblokingfunds)
			throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLREVERSEfindVigente);
		utilHB.setString("vCuenta", taccountblokingfunds.getPk().getCcuenta());
		utilHB.setInteger(COMPANIA, taccountblokingfunds.getPk().getCpersona_compania());
		utilHB.setString("vDocumento", taccountblokingfunds.getPk().getNumerodocumento());
		utilHB.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Taccountfundsretention taccountblokingfundsVigente = (Taccountfundsretention) utilHB
				.getObject();
		// Uses the same DVI149 code as obtainObject, so both not-found cases look alike to the
		// caller.
		if (taccountblokingfundsVigente == null) {
			throw new TorravioException("DVI149", "BLOQUEO NO LOCALIZADO.", new Object[] {});
		}
		return taccountblokingfundsVigente;
	}

	public BigDecimal nuevoMontoPendiente(BigDecimal vMontoPendiente, BigDecimal vMontoReversado)
			throws Exception {
		// Status is LEVANTAMIENTO_TOTAL only when the sum is exactly zero; any other sum gives
		// INGRESADA.
		BigDecimal vNuevoMontoPendiene = vMontoPendiente.add(vMontoReversado);
		if (vNuevoMontoPendiene.compareTo(new BigDecimal(0)) == 0) {
			status = BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType();
		} else {
			status = BlockedStatusTypes.INGRESADA.getType();
		}
		return vNuevoMontoPendiene;
	}

	private Taccountfundsretention findBlockRecordByConcept(Taccount pAccount, String pEvent)
			throws Exception {

		// Resolves the subsystem event for the given process and company, then the transaction
		// version it names, and takes the concept of the event's item (rubro) from that
		// transaction's item definition.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(pAccount.getCsubsistema(), pEvent,
						pAccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getPk().getCsubsistema(),
				event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLFINDBYCONCEPT);
		utilHB.setString(CUENTA, pAccount.getPk().getCcuenta());
		utilHB.setString("vConcept", titemdefinition.getCconcepto());
		utilHB.setInteger(COMPANIA, pAccount.getPk().getCpersona_compania());
		utilHB.setTimestamp(FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The caller reports DVI148 when nothing matches.
		return (Taccountfundsretention) utilHB.getObject();

	}

}
