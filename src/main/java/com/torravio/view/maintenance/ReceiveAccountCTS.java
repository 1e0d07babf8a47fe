/*
 * Registers a CTS deposit on an account. It reads the account, block amount, currency and gross
 * salary from the request and resolves the account's principal holder and employer. It then checks
 * that the holder's internal account (product group '91', same currency) has a block still in
 * status 'ING' with concept '01'. Only when both lookups succeed does it insert an employment
 * record for the holder and a fund block of the requested amount on the account, each under the
 * next sequence after the current active maximum. Instance fields carry values between steps, so
 * fillData must run before the lookups, and the lookups before process or
 * ejecutaFinancieroDesbloqCheque.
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
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.hb.persistence.person.natural.Tworknatural;
import com.torravio.hb.persistence.person.natural.TworknaturalKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;

public class ReceiveAccountCTS extends MaintenanceCommand {

	/**
	 * Person code related to the account with relation EMP; stored as the employer on the
	 * employment record and used to look up the employer's legal name.
	 */
	private Integer empleador;

	/**
	 * Person code related to the account with relation PRI; it keys the employment record and
	 * selects the internal account.
	 */
	private Integer cliente;

	private String cuenta;

	/**
	 * Account code of the holder's internal account, set by obtieneNroCuentaInterna and read by
	 * obtieneDatosBloqueoCTS and by the unblocking transaction.
	 */
	private String cuentaInterna;

	private String moneda;

	private BigDecimal sueldobruto;

	/**
	 * Amount to block, taken from the VALOR field of the second FINANCIERO record; it becomes both
	 * the block value and the initial pending amount.
	 */
	private BigDecimal abloquear;

	/**
	 * Block value of the pending concept-01 block found on the internal account, posted as the
	 * item amount by ejecutaFinancieroDesbloqCheque.
	 */
	private BigDecimal valorChequeDesbl;

	/**
	 * Name of the validity-end parameter that every query here binds to the default expiry
	 * timestamp, so only current rows match.
	 */
	private static String fhasta = "fhasta";

	public Detail executeNormal(Detail pDetail) throws Exception {
		this.fillData(pDetail);
		//Se valida si el cheque ya fue desbloqueado
		validaLiberacionChequeDepos(pDetail);
		// Both inserts run only if validation passed, because a failed lookup throws
		// TorravioException before this point.
		this.process(pDetail);
		return pDetail;
	}

	/**
	 * Builds both rows in the same session: an employment record for cliente under a fixed-term
	 * contract with the gross salary, and a block of abloquear on cuenta with nothing released
	 * yet.
	 */
	private void process(Detail pDetail) throws Exception {
		TworknaturalKey tworknaturalKey = new TworknaturalKey(cliente, obtieneSecuencia(), ApplicationDates.getDefaultExpiryTimestamp());
		Tworknatural tworknatural = new Tworknatural(tworknaturalKey, ApplicationDates.getInstance().getDataBaseTimestamp());
		tworknatural.setVersioncontrol(0);
		tworknatural.setCpersona_empleadora(empleador);
		tworknatural.setCcargopersona(1);
		tworknatural.setNombreempleador(obtieneNombreEmpleador());
		tworknatural.setPropietario("0");
		tworknatural.setTipocontrato("FIJ");
		tworknatural.setCargopublico("0");
		tworknatural.setSueldo(sueldobruto);
		Helper.save(tworknatural);
		TaccountblokingfundsKey taccountblokingfundskey = new TaccountblokingfundsKey(cuenta, pDetail.getCompany(), obtieneSecuenciaBloqueo(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Taccountblokingfunds taccountblokingfunds = new Taccountblokingfunds(taccountblokingfundskey, ApplicationDates.getInstance()
				.getDataBaseTimestamp());
		taccountblokingfunds.setVersioncontrol(0);
		taccountblokingfunds.setValorbloqueo(abloquear);
		taccountblokingfunds.setMontoliberado(BigDecimal.ZERO);
		// Pending starts equal to the full block because nothing is released yet; a block of 1500
		// starts with 0 released and 1500 pending.
		taccountblokingfunds.setMontopendiente(abloquear);
		taccountblokingfunds.setFcontable(ApplicationDates.getInstance().getDataBaseDate());
		taccountblokingfunds.setCusuario(pDetail.getUser());
		taccountblokingfunds.setCsucursal(pDetail.getOriginBranch());
		taccountblokingfunds.setCoficina(pDetail.getOriginoffice());
		taccountblokingfunds.setEstatusbloqueo("ING");
		taccountblokingfunds.setNumeromensaje(pDetail.getMessageId());
		taccountblokingfunds.setCconcepto("700"); // Abono de CTS
		Helper.save(taccountblokingfunds);
		// Flushing sends both inserts to the database inside this command, so a constraint failure
		// is raised here rather than later.
		Helper.getSession().flush();
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * cuenta must be assigned first, because obtieneCpersona binds it in its query. The account
	 * and currency come from the first FINANCIERO record and the amount from the second, so the
	 * table needs at least two records.
	 */
	private void fillData(Detail pDetail) throws Exception {
		Table financiero = pDetail.findTableByName("FINANCIERO");
		this.cuenta = BeanManager.convertObject(financiero.findRecordByNumber(0).findFieldByName("CUENTA").getValue(), String.class);
		this.abloquear = BeanManager.convertObject(financiero.findRecordByNumber(1).findFieldByName("VALOR").getValue(), BigDecimal.class);
		this.cliente = obtieneCpersona("PRI");
		this.empleador = obtieneCpersona("EMP");
		this.sueldobruto = BeanManager.convertObject(pDetail.findFieldByName("SUELDOBRUTO").getValue(), BigDecimal.class);
		this.moneda = BeanManager.convertObject(financiero.findRecordByNumber(0).findFieldByName("MONEDAORIGINAL").getValue(), String.class);
	}

	/**
	 * Selects the person linked to an account under a given relation code, among current rows
	 * only.
	 */
	private final String HQL_ACCOUNTPERSON = "select V.pk.cpersona from com.torravio.hb.persistence.acco.person.Tpersonaccount V where V.pk.ccuenta =:cuenta and V.crelacionproducto =:relacion and V.pk.fhasta=:fhasta";

	private Integer obtieneCpersona(String relacion) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNTPERSON);
		utilHB.setString("cuenta", cuenta);
		utilHB.setString("relacion", relacion);
		utilHB.setTimestamp(fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		return (Integer) utilHB.getObject();
	}

	/**
	 * coalesce turns "no rows" into 0, so the caller's +1 always yields a usable sequence.
	 */
	private final String HQL_SERIENATURALTRABAJO = "select coalesce(max(V.pk.strabajo),0) from com.torravio.hb.persistence.person.natural.Tworknatural V where V.pk.cpersona =:cliente and V.pk.fhasta=:fhasta";

	private Integer obtieneSecuencia() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SERIENATURALTRABAJO);
		utilHB.setInteger("cliente", cliente);
		utilHB.setTimestamp(fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		// A client with no active employment record gets 1; one whose highest active sequence is 3
		// gets 4.
		return (Integer) utilHB.getObject() + 1;
	}

	private String obtieneNombreEmpleador() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_NOMBRELEGALEMPLEADOR);
		utilHB.setInteger("persona", empleador);
		utilHB.setTimestamp(fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		return (String) utilHB.getObject();
	}

	private final String HQL_NOMBRELEGALEMPLEADOR = "select T.nombrelegal from com.torravio.hb.persistence.person.Tperson T where T.pk.cpersona=:persona and T.pk.fhasta=:fhasta";

	/**
	 * Only account and validity end are filtered, so block numbering runs per account whatever the
	 * company.
	 */
	private final String HQL_SecuenciaBloqueo = "select coalesce(max(V.pk.sbloqueofondos),0) from com.torravio.hb.persistence.acco.Taccountblokingfunds V where V.pk.fhasta=:fhasta and V.pk.ccuenta =:cuenta";

	private Integer obtieneSecuenciaBloqueo() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SecuenciaBloqueo);
		utilHB.setString("cuenta", cuenta);
		utilHB.setTimestamp(fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		// An account whose highest active block is 7 gets 8; an account with none gets 1.
		return (Integer) utilHB.getObject() + 1;
	}

	/**
	 * The internal account must be found first, because the block lookup searches on
	 * cuentaInterna. Either step throws TorravioException when its row is missing.
	 */
	public void validaLiberacionChequeDepos(Detail pdetail) throws Exception {

		obtieneNroCuentaInterna(pdetail);
		obtieneDatosBloqueoCTS(pdetail);
	}

	/**
	 * Matches the client's internal account by company, subsystem, product group '91', request
	 * currency and client, among current rows.
	 */
	private final String HQL_CUENTAINTERNA = "from com.torravio.hb.persistence.acco.Taccount T where T.pk.fhasta=:fhasta and T.pk.cpersona_compania=:compania and T.csubsistema=:csubsistema and T.cgrupoproducto='91' and T.cmoneda=:cmoneda and T.cpersona_cliente=:cliente";

	public void obtieneNroCuentaInterna(Detail pdetail) throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CUENTAINTERNA);
		utilHB.setInteger("compania", pdetail.getCompany());
		utilHB.setString("csubsistema", pdetail.getSubsystem());
		utilHB.setString("cmoneda", this.moneda);
		utilHB.setInteger("cliente", this.cliente);
		utilHB.setTimestamp(ReceiveAccountCTS.fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		// With no match, the DVI290 error stops the command before any insert is made.
		if (utilHB.getObject() != null) {
			Taccount taccountInt = (Taccount) utilHB.getObject();
			cuentaInterna = taccountInt.getPk().getCcuenta();
		}
		else {
			throw new TorravioException("DVI290", "NO SE REGISTRA CUENTA INTERNA PARA EL CLIENTE INGRESADO");
		}
	}

	/**
	 * Only a block still in status 'ING' with concept '01' counts; any other state gives no match
	 * and raises DVI291.
	 */
	private final String HQL_CUENTAINTERNABLOQUEADA = "from com.torravio.hb.persistence.acco.Taccountblokingfunds T "
			+ "where T.pk.fhasta=:fhasta and T.pk.ccuenta=:cuenta and T.estatusbloqueo='ING' and T.cconcepto='01'";

	public void obtieneDatosBloqueoCTS(Detail pdetail) throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CUENTAINTERNABLOQUEADA);
		utilHB.setString("cuenta", this.cuentaInterna);
		utilHB.setTimestamp(ReceiveAccountCTS.fhasta, ApplicationDates.getDefaultExpiryTimestamp());
		if (utilHB.getObject() != null) {
			Taccountblokingfunds taccountblokingfunds = (Taccountblokingfunds) utilHB.getObject();

			valorChequeDesbl = taccountblokingfunds.getValorbloqueo();
		}
		else {
			throw new TorravioException("DVI291", "EL CHEQUE REGISTRADO PARA EL ABONO CTS DE ESTA CUENTA NO HA SIDO LIBERADO");
		}
	}

	/**
	 * Posts the automatic-unblocking transaction for the internal account. It installs new
	 * thread-local transaction and balance holders and takes subsystem, transaction and version
	 * from the company's AUTOMATIC_UNBLOCKING event. It posts one item of valorChequeDesbl in
	 * moneda, so validaLiberacionChequeDepos must have run first to set cuentaInterna and the
	 * amount.
	 */
	public void ejecutaFinancieroDesbloqCheque(Detail pDetail) throws Exception {

		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		if (TransactionHelper.getTransactionData() == null) {
			this.fillThreadLocal();
		}

		FinancialRequest financialRequest = pDetail.toFinancialRequest();
		// Items copied from the detail are removed, so the posting holds only the unblocking item
		// added below.
		financialRequest.cleanItems();

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pDetail.getSubsystem(),
				EventTypes.AUTOMATIC_UNBLOCKING.getEvent(), pDetail.getCompany());

		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		// The item code and subaccount come from the shared constants; the account is the internal
		// account, not the deposited one.
		ItemRequest item = new ItemRequest(Constant.BD_ONE_INTEGER, pDetail.getCompany(), this.cuentaInterna, Constant.BD_SUBACCOUNT,
				this.valorChequeDesbl, this.moneda);
		financialRequest.addItem(item);

		new FinancialTransaction(financialRequest, transactionData, balanceData);
	}

	/**
	 * Installs a new, empty TransactionData and BalanceData in the thread-local helpers.
	 */
	private void fillThreadLocal() throws Exception {
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}

}
