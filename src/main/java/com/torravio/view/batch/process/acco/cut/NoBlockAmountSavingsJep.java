/*
 * Releases pending fund blocks on savings accounts during a batch run by posting an
 * automatic-unblocking financial transaction for each block. The three-argument execute loads the
 * account and skips canceled or closed ones. process then runs executeTransaction and afterwards
 * resets the minimum-balance flag on the account's process-date record. executeTransaction acts
 * only on batch requests for view-subsystem accounts whose product matches the configured joint
 * savings product: it reads the unblock concept, finds the capital subaccount and the entered
 * blocks, then hands each block to processTransaction, which fills the request through addItem and
 * posts it. Instance fields carry the account, view account, subaccount, concept and configuration
 * between these calls, so the calls depend on that order.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * 
 * ESTE PROCESO DESBLOQUEA LOS VALORES APARTIDOS DE ACUERDO AL PARAMETRO
 * Y EV DE ACUERDO AL TIPO DE PRODUCTO.
 * 
 */
public class NoBlockAmountSavingsJep implements SubprocessAccountBatchCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Account loaded by the three-argument execute; every later method reads it, so nothing else
	 * may run before that call.
	 */
	private Taccount taccount;

	/**
	 * View data for the account, loaded in executeTransaction; addItem takes the account, company
	 * and term (plazo) from it.
	 */
	private Tviewaccount tviewaccount;

	/**
	 * Subaccount used by every debit item, set from getCapitalQuota before any block is processed.
	 */
	private Integer vSubAccount;

	/**
	 * Unblock concept from the batchJep configuration; it filters both the blocks in
	 * getBlockAmounts and the item definitions in obteinTitemdefinition, so it must be set before
	 * either runs.
	 */
	private String concepto;

	/**
	 * Configuration loaded in executeTransaction and read again in processTransaction for the
	 * product check.
	 */
	private Configuration properties;

	/**
	 * Highest cash subaccount among unexpired balance rows whose partition is at or above the
	 * bound given by getCapitalQuota; a max over no rows comes back as null.
	 */
	private static final String HQL_BALANCE = " select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t "
			+ " where  t.pk.ccuenta = :account "
			+ " and t.pk.fhasta = :expiredate and "
			+ " t.pk.cpersona_compania = :company  "
			+ " and  t.pk.particion >= :partition  and t.pk.categoria = :category";

	/**
	 * Block sequence of an entered, unexpired block, read by findSequenceofBlockRecord.
	 */
	private static final String HQL_SACCOUNTBLOCK = " select t.pk.sbloqueofondos  "
			+ "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
			+ " WHERE t.pk.ccuenta=:vCuenta  "
			+ "AND t.pk.cpersona_compania=:vCompania  "
			+ "AND t.pk.fhasta = :v_timestamp  "
			+ "AND t.estatusbloqueo =:vStatus";

	/**
	 * Entered, unexpired blocks of one account and company, restricted to the unblock concept.
	 */
	private static final String HQL_BLOCKS = "from com.torravio.hb.persistence.acco.Taccountblokingfunds block "
			+ " where  block.pk.ccuenta = :v_cuenta "
			+ " and block.pk.cpersona_compania = :v_compania "
			+ " and block.estatusbloqueo = :v_estatus "
			+ " and block.cconcepto =:vConcepto "
			+ " and block.pk.fhasta =:expiredate";

	/**
	 * Item definitions for one transaction version, concept and item code (rubro); each row
	 * becomes one item in addItem.
	 */
	private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item "
			+ " where  item.pk.csubsistema = :subsystem "
			+ " and item.pk.ctransaccion = :transaction "
			+ " and item.pk.versiontransaccion = :version "
			+ " and item.cconcepto=:vConcepto " + " and item.pk.rubro = :rubro ";

	public NoBlockAmountSavingsJep() {
	}

	/**
	 * The two-argument form does nothing; the work needs the cumple flag of the three-argument
	 * form.
	 */
	@Override
	public void execute(BatchRequest pBatchRequest,
			FinancialRequest pFinancialRequest) throws Exception {
	}

	/**
	 * cumple is passed down as pCompleComission and decides whether items get an expiration date.
	 */
	public void execute(BatchRequest batchRequest,
			FinancialRequest pFinancialRequest,
			boolean cumple) throws Exception {
		taccount = TransactionHelper.getTransactionData().getAccount(
				batchRequest.getCompany(),
				batchRequest.getAccount()
		);
		// Canceled or closed accounts are left untouched and process is never reached.
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0
				|| taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CLOSED.getStatus()) == 0) {
			return;
		}
		process(pFinancialRequest, batchRequest, cumple);
	}

	public void process(FinancialRequest pFinancialRequest, BatchRequest batchRequest, boolean cumple) throws Exception {

		Tprocessdateaccount tprocessdateaccount = FinancialHelper.getInstance().getTprocessdateaccount(
				taccount.getPk().getCcuenta(),
				taccount.getPk().getCpersona_compania()
		);

		executeTransaction(pFinancialRequest, cumple);
		// The flag is reset even when executeTransaction returns early without posting anything;
		// an exception thrown from it skips this save.
		tprocessdateaccount.setRegistrasaldominimo("0");
		Helper.saveOrUpdate(tprocessdateaccount);
	}

	private void executeTransaction(FinancialRequest pFinancialRequest, boolean pCompleComission) throws Exception {

		List<Taccountblokingfunds> listAccountBlq = null;

		FinancialRequest fRequest = null;

		Integer sequencemovement = 0;

		// Balances are read at the default expiry date, so only rows with that end date are seen.
		AccountBalances accobal = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);

		tviewaccount = ViewHelper.getInstance().getTviewAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta()
		);

		// Cash balance at subaccount 0; when it is missing nothing is posted for the account.
		Tbalance tbalance = (Tbalance) accobal.getTbalances().getBalanceByCategory(
				BalanceTypes.CASH.getCategory(),
				0,
				0,
				taccount.getCsucursal(),
				taccount.getCoficina(),
				taccount.getCmoneda()
		);

		if (tbalance == null) {
			return;
		}

		properties = PropertiesHandler.getConfig("batchJep");

		//SI ES UNA CUENTA DE DEPOSITO
		if (pFinancialRequest.isBatch()
				&& taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode()) == 0
				&& properties.getString("joint.savings").compareTo(taccount.getCproducto()) == 0) {

			concepto = properties.getString("concept.unblock.savings");

			// getCapitalQuota throws DPL080 when no matching cash subaccount exists, which aborts
			// the account before any block is released.
			this.vSubAccount = this.getCapitalQuota(
					tviewaccount.getPk().getCcuenta(),
					tviewaccount.getPk().getCpersona_compania()
			);
			listAccountBlq = getBlockAmounts();

			for (Taccountblokingfunds taccountblokingfunds : listAccountBlq) {
				fRequest = pFinancialRequest;

				// fRequest and pFinancialRequest are the same object, so each block raises the
				// movement sequence by one: starting at 4, three blocks post with 5, 6 and 7. A
				// null sequence stays null.
				if (fRequest.getSequencemovement() != null) {
					sequencemovement = fRequest.getSequencemovement() + 1;
					pFinancialRequest.setSequencemovement(sequencemovement);
				}

				// Each block is posted on its own, so items never mix between blocks.
				this.processTransaction(pFinancialRequest, accobal, tbalance, taccountblokingfunds, pCompleComission);
			}
		}
	}

	private void processTransaction(FinancialRequest pFinancialRequest, AccountBalances accobal, Tbalance tbalance, Taccountblokingfunds taccountblokingfunds, boolean pCompleComission) throws Exception {

		// Items are cleared first so the request carries only this block's items.
		pFinancialRequest.cleanItems();

		if (taccount.getCproducto().compareTo(properties.getString("joint.savings")) == 0) {

			// The balance is read again here and replaces the passed tbalance value.
			tbalance = (Tbalance) accobal.getTbalances().getBalanceByCategory(
					BalanceTypes.CASH.getCategory(),
					0,
					0,
					taccount.getCsucursal(),
					taccount.getCoficina(),
					taccount.getCmoneda()
			);

			if (tbalance == null) {
				return;
			}

			// The event gives the transaction, version and item code (rubro) that carry automatic
			// unblocking for this subsystem and company.
			Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
					taccount.getCsubsistema(),
					ProcessTypes.AUTOMATIC_UNBLOCKING.getProcess(),
					taccount.getPk().getCpersona_compania()
			);

			FinancialRequest financialRequest = pFinancialRequest;

			// In batch mode this clears the items once more before addItem fills them.
			this.verifyIsBatch(financialRequest, pFinancialRequest);

			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			// Process and value dates both take the accounting date.
			financialRequest.setProcessdate(financialRequest.getAccountingDate());
			financialRequest.setValuedate(financialRequest.getProcessdate());

			this.addItem(financialRequest, taccountblokingfunds, event.getRubro(), pCompleComission);

			this.processTransaction(financialRequest, pFinancialRequest);
		}
	}

	private void processTransaction(FinancialRequest financialRequest, FinancialRequest pFinancialRequest) {
		try {
			// In batch with items present a new FinancialTransaction is built for the request;
			// otherwise the current data's existing transaction is reused when there is one.
			if (financialRequest.isBatch() && !pFinancialRequest.getItems().isEmpty()) {
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			} else if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			} else {
				TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(financialRequest, new Object[0]);
			}
		} catch (Exception ex) {
			// The exception is logged and not rethrown, so a failed posting for one block does not
			// stop the loop over the remaining blocks, and process still saves the flag.
			TorravioLogger.getLogger().error("NO SE COMPLETO EL REGISTRO DEL DESBLOQUEO DE FONDOS", ex);
		}
	}

	/**
	 * In batch mode the shared request's items are cleared; the other branch only reassigns this
	 * method's own parameter.
	 */
	private void verifyIsBatch(FinancialRequest financialRequest, FinancialRequest pFinancialRequest) throws CloneNotSupportedException {
		if (financialRequest.isBatch()) {
			financialRequest.cleanItems();
		} else {
			financialRequest = pFinancialRequest.cloneMe();
		}
	}

	/*
	 * VALORES DE TBLOQUEOS
	 */
	private void addItem(FinancialRequest pFinancialRequest, Taccountblokingfunds taccountblokingfunds, Integer rubro, boolean pCompleComission) throws Exception {
		// Account and company come from the view account, the currency from the account.
		String vCuenta = tviewaccount.getPk().getCcuenta();
		Integer vCompany = tviewaccount.getPk().getCpersona_compania();
		String vMoneda = taccount.getCmoneda();
		Integer vSubCuenta = vSubAccount;
		// The block's pending amount is the value carried by every item built below.
		BigDecimal vMonto = taccountblokingfunds.getMontopendiente();

		// Throws DPL064 when no definitions match, before any item is added.
		List<Titemdefinition> listTitemdefinition = this.obteinTitemdefinition(pFinancialRequest, rubro);

		// SECUENCIA carries the block sequence for this posting and is set before the items are
		// built.
		RequestData.getDetail().findFieldByNameCreate("SECUENCIA").setValue(
				String.valueOf(taccountblokingfunds.getPk().getSbloqueofondos())
		);
		for (Titemdefinition titemdefinition : listTitemdefinition) {

			// "D" debits the capital subaccount; any other value builds a credit to
			// Constant.BD_SUBACCOUNT.
			if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
				ItemRequest itemdeb = new ItemRequest(
						titemdefinition.getPk().getRubro(),
						vCompany,
						vCuenta,
						vSubCuenta,
						vMonto,
						vMoneda
				);
				itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
				itemdeb.setConcept(concepto);

				// Expiration is the accounting date plus plazo days: an accounting date of 10
				// March with plazo 30 gives 9 April.
				if (pCompleComission) {
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(pFinancialRequest.getAccountingDate().getTime());
					cal.add(Calendar.DATE, tviewaccount.getPlazo());
					itemdeb.setExpirationdate(new Date(cal.getTimeInMillis()));
				} else {
					itemdeb.setExpirationdate(null);
				}

				pFinancialRequest.addItem(itemdeb);
			} else {
				ItemRequest itemcre = new ItemRequest(
						titemdefinition.getPk().getRubro(),
						vCompany,
						vCuenta,
						Constant.BD_SUBACCOUNT,
						vMonto,
						vMoneda
				);
				itemcre.setDebitcredit(titemdefinition.getDebitocredito());
				itemcre.setConcept(concepto);

				// Same expiration rule as the debit branch.
				if (pCompleComission) {
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(pFinancialRequest.getAccountingDate().getTime());
					cal.add(Calendar.DATE, tviewaccount.getPlazo());
					itemcre.setExpirationdate(new Date(cal.getTimeInMillis()));
				} else {
					itemcre.setExpirationdate(null);
				}

				pFinancialRequest.addItem(itemcre);
			}
		}
	}

	/**
	 * Loads the item definitions for the request's subsystem, transaction and version together
	 * with the concept and item code.
	 */
	private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest, Integer rubro) throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ITEM);
		utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
		utilHB.setString("transaction", pFinancialRequest.getTransaction());
		utilHB.setString("version", pFinancialRequest.getVersion());
		utilHB.setString("vConcepto", concepto);
		utilHB.setInteger("rubro", rubro);

		List<Titemdefinition> listTitemdefinition = utilHB.getList(false);

		// A null or empty result raises DPL064 naming subsystem, transaction, version and concept.
		if (listTitemdefinition != null && !listTitemdefinition.isEmpty()) {

		} else
			throw new TorravioException("DPL064", "RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}",
					new Object[]{pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
							pFinancialRequest.getVersion(), concepto});
		return listTitemdefinition;
	}

	/**
	 * Returns the highest cash subaccount on the deposit, used for debit items.
	 */
	private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(NoBlockAmountSavingsJep.HQL_BALANCE);
		utilHB.setString("account", pAccount);
		utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setInteger("company", pCompany);
		// The partition is bound as a string and compared as such.
		utilHB.setString("partition", "299912");
		utilHB.setString("category", BalanceTypes.CASH.getCategory());
		utilHB.setReadonly(true);

		// A null result means no matching balance row and is raised as DPL080.
		Object obj = utilHB.getObject();
		if (obj != null) {
			return ((Integer) obj);

		} else
			throw new TorravioException("DPL080", "DEPOSITO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO");
	}

	/**
	 * Returns the block sequence of an entered, open block, or 0 when the account has none.
	 */
	public int findSequenceofBlockRecord(String account, int company) throws Exception {
		int secuence = 0;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_SACCOUNTBLOCK);
		utilHB.setString("vCuenta", account);
		utilHB.setInteger("vCompania", company);
		// The timestamp form of the default expiry is used here, whereas getCapitalQuota binds the
		// date form.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("vStatus", BlockedStatusTypes.INGRESADA.getType());
		Object obj = utilHB.getObject();
		if (obj != null) {
			secuence = ((Integer) obj).intValue();
		}

		return secuence;
	}

	/**
	 * Returns the result of getList unchecked; executeTransaction iterates it directly.
	 */
	private List<Taccountblokingfunds> getBlockAmounts() throws Exception {
		List<Taccountblokingfunds> arr = null;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_BLOCKS);
		utilHB.setString("v_cuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("v_compania", taccount.getPk().getCpersona_compania());
		utilHB.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
		utilHB.setString("vConcepto", concepto);
		utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		arr = utilHB.getList(false);

		return arr;
	}
}
