/*
 * Sets an account's status to the value in CESTATUSCUENTA with reason MOTIVOCUENTA, and stamps the
 * account with the message id. executeNormal reads company, account and reason into fields, then
 * loads the account from thread-local transaction data. It runs InheritanceBalanced with the
 * cancel-account process for the canceled status and the close-account process otherwise. For a
 * cancel whose reason equals the company parameter MOTIVOCANCELUNI, it also sets the operating
 * condition from CANCELUNILATERAL. executeReverse finds the account by the reversed message id and
 * copies status, reason and message id back from the newest earlier version.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.common.InheritanceBalanced;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

/**
 * Cerrar o cancelar una cuenta.
 */
public class CloseAccount extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Finds the account stamped with a given message id, which executeNormal writes.
	 */
	public static final String HQL_ACCOUNT = "from com.torravio.hb.persistence.acco.Taccount T "
			+ "where T.numeromensaje = :vnumeromensaje ";

	/**
	 * Picks the version with the highest versioncontrol among that account's versions whose fhasta
	 * is before the default expiry timestamp, that is, the newest historical version.
	 */
	public static final String HQL_ACCOUNT_REVERSE = "from com.torravio.hb.persistence.acco.Taccount T "
			+ "where T.pk.ccuenta = :vAccount "
			+ "AND T.versioncontrol = ( "
			+ "	select max(T.versioncontrol) "
			+ "from com.torravio.hb.persistence.acco.Taccount T "
			+ "	where T.pk.ccuenta = :vAccountAux "
			+ "and T.pk.fhasta < :v_timestamp) ";

	private static final String SECUENCIA = "SECUENCIA";

	private static final String CESTATUSCUENTA = "CESTATUSCUENTA";

	private static final String MOTIVOCANCELUNI = "MOTIVOCANCELUNI";
	private static final String CANCELUNILATERAL = "CANCELUNILATERAL";

	/**
	 * Campo compañia del detaile
	 */
	private Integer company;

	/**
	 * Campo numero de cuenta
	 */
	private String account;

	/**
	 * Tabla taccount
	 */
	private Taccount taccount;

	/**
	 * Motivo del estado de la cuenta
	 */
	private Integer motivo;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Must run first: it sets company, account and motivo, which the later steps read.
		fillParameters(pDetail);

		FinancialRequest financialRequest = pDetail.toFinancialRequest();
		financialRequest.setReasonaccount(motivo);
		// Prepares the thread-local data that getAccount reads; it is cleaned near the end only
		// when the method gets that far without an exception.
		ThreadLocalManager.fillThreadLocal();

		this.taccount = TransactionHelper.getTransactionData().getAccount(
				this.company, this.account);
		if (this.taccount == null) // si el cuenta es nulo debe salir el error.
			throw new TorravioException("DVI192",
					"EL CUENTA {0} NO EXISTE", new Object[] { this.account });

		// SECUENCIA is optional: without a value the movement sequence is 0, and a non-numeric
		// value makes parseInt throw NumberFormatException.
		int secuence = 0;
		if (pDetail.findFieldByNameCreate(CloseAccount.SECUENCIA) != null
				&& pDetail.findFieldByNameCreate(CloseAccount.SECUENCIA)
						.getValue() != null) {
			secuence = Integer.parseInt(pDetail.findFieldByNameCreate(
					CloseAccount.SECUENCIA).getValue().toString());

		}

		financialRequest.setSequencemovement(secuence);

		/** Llama al process */
		InheritanceBalanced inheritanceBalanced = new InheritanceBalanced();

		// Obtenemos el estado de cuenta
		String estatus = pDetail.findFieldByNameCreate(
				CloseAccount.CESTATUSCUENTA).getValue().toString();

		// The canceled status selects the cancel-account process; any other status uses the
		// close-account process.
		if (estatus.equals(AccountStatusTypes.CANCELED.getStatus())) {
			inheritanceBalanced.process(financialRequest, this.taccount,
					estatus, ProcessTypes.CANCELACCOUNT.getProcess(), null);
		} else {
			inheritanceBalanced.process(financialRequest, this.taccount,
					estatus, ProcessTypes.CLOSEACCOUNT.getProcess(), null);
		}

		// The account fields change only after the balancing process has run.
		this.taccount.setCestatuscuenta(estatus);
		this.taccount.setNumeromensaje(pDetail.getMessageId());
		this.taccount.setCmotivoestatuscuenta(this.motivo);

		TsystemparametercompanyKey systemParameterKey = new TsystemparametercompanyKey(
				pDetail.getCompany(), MOTIVOCANCELUNI,
				ApplicationDates.getDefaultExpiryTimestamp());

		// Loaded by company, MOTIVOCANCELUNI and the default expiry timestamp. Its numeric value
		// is required even when the account is only being closed.
		Tsystemparametercompany systemParameter = (Tsystemparametercompany) new UtilHB()
				.getObjectByKey(Tsystemparametercompany.class, systemParameterKey);
		BigDecimal valornumerico = systemParameter.getValornumerico();
		if (valornumerico == null) 
			throw new TorravioException("PARAMETRO OBLIGATORIO NO DEFINIDO: {0}",MOTIVOCANCELUNI, new Object[0]);
		
		// Example: if MOTIVOCANCELUNI holds 5, a cancel with motivo 5 takes its operating
		// condition from CANCELUNILATERAL, while motivo 4 or a close keeps the current condition.
		if (estatus.equals(AccountStatusTypes.CANCELED.getStatus())
				&& (motivo==valornumerico.intValue())) {
			String condOperativa = getUniCondicionOperativa(pDetail.getCompany());
			taccount.setCcondicionoperativa(condOperativa);
		}
		
		// One update persists the status, reason, message id and, when set, the operating
		// condition.
		Helper.update(this.taccount);

		ThreadLocalManager.cleanThreadLocal();

		return pDetail;

	}// fin del executeNormal().

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// This is the message id that executeNormal stored on the account, so it locates the
		// record that executeNormal changed.
		String vMensaje = pDetail.getMessageidreverse().toString();

		this.taccount = fillAccount(vMensaje);

		Taccount taccountPrevious = fillAccountReverse(this.taccount.getPk()
				.getCcuenta());

		// Only status, reason and message id are copied from the previous version.
		this.taccount.setCestatuscuenta(taccountPrevious.getCestatuscuenta());
		this.taccount.setCmotivoestatuscuenta(taccountPrevious
				.getCmotivoestatuscuenta());
		this.taccount.setNumeromensaje(taccountPrevious.getNumeromensaje());

		Helper.saveOrUpdate(this.taccount);

		return pDetail;
	}// fin del executeReverse()

	/**
	 * Consulta general.
	 * 
	 * @param pMessage
	 * @return Taccount
	 * @throws Exception
	 */
	public Taccount fillAccount(String pMessage) throws Exception {
		Taccount aux = null;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNT);
		utilHB.setString("vnumeromensaje", pMessage);
		aux = (Taccount) utilHB.getObject();

		return aux;
	}// fin del fillAccount().

	/**
	 * Consulta general del account reverse.
	 * 
	 * @param pAccount
	 * @return Taccount
	 * @throws Exception
	 */
	public Taccount fillAccountReverse(String pAccount) throws Exception {
		Taccount aux = null;

		/* Asignación de valores de consulta del account reverse. */
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNT_REVERSE);
		// The account is bound twice because the outer query and the subquery each use their own
		// parameter.
		utilHB.setString("vAccount", pAccount);
		utilHB.setString("vAccountAux", pAccount);
		utilHB.setTimestamp("v_timestamp",
				ApplicationDates.getDefaultExpiryTimestamp());
		aux = (Taccount) utilHB.getObject();

		return aux;
	}// fin del fillAccountReverse().

	/**
	 * Permite llenar campos requeridos por el maintenance
	 * 
	 * @param pDetail
	 * @throws Exception
	 */
	private void fillParameters(Detail pDetail) throws Exception {

		VerifyControlField verify = new VerifyControlField();
		
		verify.existField(pDetail, "COMPANIA");
		verify.existField(pDetail, "CUENTA");
		verify.existField(pDetail, "MOTIVOCUENTA");
		
		Field companyfile = pDetail.findFieldByName("COMPANIA");
		// Each value is read only when it is present and non-null; otherwise the instance field
		// keeps its value. Values must be Strings, and COMPANIA and MOTIVOCUENTA must parse as
		// integers.
		if ((companyfile != null) && ((String) companyfile.getValue() != null))
			this.company = Integer.valueOf((String) companyfile.getValue());

		Field accountfile = pDetail.findFieldByName("CUENTA");
		if ((accountfile != null) && ((String) accountfile.getValue() != null))
			this.account = (String) accountfile.getValue();

		Field motivoFile = pDetail.findFieldByName("MOTIVOCUENTA");
		if ((motivoFile != null) && ((String) motivoFile.getValue() != null))
			this.motivo = Integer.valueOf((String) motivoFile.getValue());

	}
	
	/**
	 * Returns the text value of the company's CANCELUNILATERAL parameter at the default expiry
	 * timestamp, and throws TorravioException when that value is null.
	 */
	private String getUniCondicionOperativa(Integer pCompany) throws Exception {

		TsystemparametercompanyKey systemParameterKey = new TsystemparametercompanyKey(
				pCompany, CloseAccount.CANCELUNILATERAL,
				ApplicationDates.getDefaultExpiryTimestamp());

		Tsystemparametercompany systemParameter = (Tsystemparametercompany) new UtilHB()
				.getObjectByKey(Tsystemparametercompany.class, systemParameterKey);
		String valortexto = systemParameter.getValortexto();
		if (valortexto == null) 
			throw new TorravioException("PARAMETRO OBLIGATORIO NO DEFINIDO: {0}", CANCELUNILATERAL, new Object[0]);
		
		return valortexto;
	}

}// fin de la clase.
