/*
 * Handles a maintenance request that flags an account as released at maturity and, for one
 * configured savings product, settles it. executeNormal reads the first TCUENTASVISTA record and
 * loads the current account row. When LIBERAVENCIMIENTO is "1", it marks the account view. For
 * group "04" accounts of the joint.savings product, it then runs a fixed chain: post and lift
 * pending fund blocks, capitalize interest, immobilize balances, expire the contract, and hand the
 * request to DetailSenderFinantial. The steps share instance fields (detail, taccount,
 * pFinancialRequest, concepto, vSubAccount, montoDesbloquear, amountBLQ, status), so each step
 * depends on values set by earlier ones and the call order matters.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.batch.process.acco.cut.CapitalizeAccountSavingsJep;
import com.torravio.view.batch.process.acco.cut.PlannedSavingsContract;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ProcessTypesJep;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * All work happens in executeNormal, and executeReverse does nothing. Fields carry per-request
 * state from one private step to the next, so an instance keeps values left by its previous call.
 */
public class ReleaseAccounts extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	private Detail detail;
	private Taccount taccount;
	/**
	 * Created once per command and reused by every call to capitalizarInteresesPrecancelacion.
	 */
	private CapitalizeAccountSavingsJep capitalizeAccountSavings = new CapitalizeAccountSavingsJep();
	private Tviewaccount tviewaccount;
	private String concepto;
	private Integer vSubAccount;
	private BigDecimal amountBLQ;
	private FinancialRequest pFinancialRequest;
	private BigDecimal montoDesbloquear;
	private String status;
	private String liberaVencimiento;
	private String productoAhorroProgramado;
	/**
	 * Loaded when the command is constructed. It supplies the joint.savings product code, the
	 * concept.unblock.savings concept and the special.rate.fondojep rate.
	 */
	private Configuration properties = PropertiesHandler.getConfig("batchJep");
	private Tviewproduct tviewProduct;
	private static final String AHORRO_PROGRAMADO = "joint.savings";
	private static final String FIELDSECUENCIA = "SECUENCIA";
	/**
	 * Returns the highest subcuenta among current cash balances of an account and company, limited
	 * to partitions at or above a given value. getCapitalQuota uses it as the subaccount for debit
	 * items.
	 */
	private static final String HQL_BALANCE = " select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t " +
			" where  t.pk.ccuenta = :account " +
			" and t.pk.fhasta = :expiredate and " +
			" t.pk.cpersona_compania = :company " +
			"  and  t.pk.particion >= :partition " +
			" and t.pk.categoria = :category";

	/**
	 * Selects the current blocks of an account that have a given status and concept.
	 * getBlockAmounts binds the status to INGRESADA.
	 */
	private static final String HQL_BLOCKS = "from com.torravio.hb.persistence.acco.Taccountblokingfunds block " + " where  "
										+ " block.pk.ccuenta = :v_cuenta " + " and block.pk.cpersona_compania = :v_compania "
										+ " and block.estatusbloqueo = :v_estatus " + " and block.cconcepto =:vConcepto "
										+ " and block.pk.fhasta =:expiredate";
	/**
	 * Selects the item definitions of one transaction version that match a concept and a rubro.
	 */
	private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item " + " where  "
										+ " item.pk.csubsistema = :subsystem " + " and item.pk.ctransaccion = :transaction "
										+ " and item.pk.versiontransaccion = :version " + " and item.cconcepto = :vConcepto "
										+ " and item.pk.rubro = :rubro ";
	/**
	 * Selects one current block by account, block sequence and company.
	 */
	private static String hQLAccountBlock = "FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t WHERE "
				+" t.pk.ccuenta=:vCuenta AND "
				+" t.pk.sbloqueofondos=:vSecuencia AND "
				+" t.pk.cpersona_compania=:vCompania AND "
				+" t.pk.fhasta = :v_timestamp ";

	public ReleaseAccounts() {
	}

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Integer reverso = pDetail.findFieldByName("REVERSO").getIntegerValue();
		// Only a missing or zero REVERSO runs the release. Any other value returns the detail
		// untouched.
		if (reverso==null||reverso.compareTo(0)==0) {
		fillData(pDetail);
		
		// Requires exactly "1". A null or any other value skips both the view update and the
		// settlement.
		if ("1".equals(liberaVencimiento))
		{
		releaseAccount();
		if (taccount!=null)
		{
			// Only group "04" accounts whose product equals the configured joint.savings code are
			// settled. Other accounts stop after the view flag is saved.
			if (taccount.getCgrupoproducto().compareTo("04")==0&&taccount.getCproducto().compareTo(productoAhorroProgramado) == 0) {
				// Fresh balance and transaction data are installed before any posting. This way
				// the first processTransaction finds no FinancialTransaction and builds a new one.
				BalanceData balanceData = new BalanceData();
				TransactionBalance.setBalanceData(balanceData);
				TransactionData transactionData = new TransactionData();
				TransactionHelper.setTransactionData(transactionData);
				// The request starts with no items, so the unblock posting contains only what
				// addItem adds.
				pFinancialRequest = detail.toFinancialRequest();
				pFinancialRequest.cleanItems();
				// noBlockAmount must run first because it sets concepto, vSubAccount and
				// tviewaccount. setNewTransaction then detaches that posting, so capitalization
				// starts a new FinancialTransaction.
				noBlockAmount();
				setNewTransaction();
				capitalizarInteresesPrecancelacion();
				procesarInmovilizacion();
				expirarContrato();
				registrarTransaccionParaReverso();
			}	
		}
		}
		}
		return pDetail;
	}
	
	/**
	 * Finds the current Tviewaccount by account, default expiry timestamp and company, then stores
	 * the user and the "1" flag. It does nothing when the account or its view row is not found.
	 */
	private void releaseAccount() throws Exception {
		if (taccount!=null)
		{
		TviewaccountKey tvak=new  TviewaccountKey(taccount.getPk().getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,taccount.getPk().getCpersona_compania());
		Tviewaccount tva=(Tviewaccount) Helper.getSession().get(Tviewaccount.class, tvak);
		if (tva!=null)
		{
			tva.setCusuario_modificacion(detail.getUser());
			tva.setLiberavencimiento("1");
			Helper.saveOrUpdate(tva);
		}
		}
	}

	
	/**
	 * Sends the detail, the request and the account number to DetailSenderFinantial. It then calls
	 * ThreadLocalManager.cleanThreadLocal so this request's transaction data does not carry over
	 * to later work on the thread.
	 */
	private void registrarTransaccionParaReverso() throws Exception {
		DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
		detailSenderFinantial.process(this.detail, pFinancialRequest, taccount.getPk().getCcuenta());
		ThreadLocalManager.cleanThreadLocal();
	}

	/**
	 * Setting the financial transaction to null makes the next posting build its own. The
	 * sequencemovement is read from a clone and written back only when it is non-null. Items are
	 * cleared and provision calculation is switched off before the capitalization step.
	 */
	private void setNewTransaction() throws Exception {
		TransactionHelper.getTransactionData().setFinancialTransaction(null);
		FinancialRequest fRequest = pFinancialRequest.cloneMe();
		Integer sequencemovement = 0;
		if (fRequest.getSequencemovement() != null) {
			sequencemovement = fRequest.getSequencemovement();
			pFinancialRequest.setSequencemovement(sequencemovement);
		}
		pFinancialRequest.cleanItems();
		pFinancialRequest.setCalculateprovision(false);
	}	

	/**
	 * Stores the detail before getCuentaData runs, because getCuentaData reads the company and
	 * table from it.
	 */
	private void fillData(Detail pDetail) {
		this.detail = pDetail;
		getCuentaData();
		productoAhorroProgramado = properties.getString(AHORRO_PROGRAMADO);
	}

	private void getCuentaData() {
		// If the table has no records, ccuenta stays null and liberaVencimiento keeps whatever
		// value an earlier call left in the field.
		Table tcuentaVista = this.detail.findTableByName("TCUENTASVISTA");
		String ccuenta=null;
		// Solo se toma el primer registro de la tabla
		Iterator it = tcuentaVista.getRecords().iterator();
		if (it.hasNext()) {
			Record rec = (Record) it.next();
			ccuenta = rec.findFieldByName("CCUENTA").getStringValue();
			liberaVencimiento = rec.findFieldByName("LIBERAVENCIMIENTO").getStringValue();
		
		}
		TaccountKey taccountKey = new TaccountKey(ccuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,  this.detail.getCompany());
		this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
	}


	/**
	 * Capitalizes on the shared request for the loaded account, passing false as the third
	 * argument.
	 */
	private void capitalizarInteresesPrecancelacion() throws Exception {
		this.capitalizeAccountSavings.process(this.pFinancialRequest, this.taccount, false);
	}

	/**
	 * The current contract is expired only when one exists. Otherwise this step has no effect.
	 */
	private void expirarContrato() throws Exception {
		PlannedSavingsContract plannedSavingsContract = new PlannedSavingsContract(taccount.getPk().getCcuenta());
		if (plannedSavingsContract.existeContratoVigente())
			plannedSavingsContract.expirarContratoVigente();
	}

	/**
	 * Returns early, lifting nothing, when the account has no cash balance for its branch, office
	 * and currency. Otherwise it sums the pending amounts of INGRESADA blocks carrying the unblock
	 * concept and posts that total once. It then lifts each block in turn. Example: blocks pending
	 * 100 and 50 give one posting of 150, and then both blocks are closed.
	 */
	private void noBlockAmount() throws Exception {
		
		List<Taccountblokingfunds> listAccountBlq = null;
    	AccountBalances accobal = new AccountBalances(this.taccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
		this.tviewaccount = ViewHelper.getInstance().getTviewAccount(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
		Tbalance tbalance = (Tbalance) accobal.getTbalances().getBalanceByCategory(BalanceTypes.CASH.getCategory(), 0, 0,
																		this.taccount.getCsucursal(),this.taccount.getCoficina(),
																		taccount.getCmoneda());
		if (tbalance == null)
			return;
		
		this.concepto = this.properties.getString("concept.unblock.savings");
		
		// Throws DPL080 before any block is read if the account has no cash quota.
		this.vSubAccount=getCapitalQuota(this.tviewaccount.getPk().getCcuenta(),this.tviewaccount.getPk().getCpersona_compania());
		
		listAccountBlq = getBlockAmounts();
		
		montoDesbloquear = this.getMontoTotalBloqueado(listAccountBlq);
		
			// The posting happens only for a positive total. An empty list gives zero, and the
			// loop below then has nothing to lift.
			if (montoDesbloquear.compareTo(BigDecimal.ZERO)>0) {
				processTransaction(accobal,tbalance);
			}
		
		for (Taccountblokingfunds taccountblokingfunds : listAccountBlq) {
			// levantarBloqueoFondos reads the block sequence from the request detail, not from its
			// argument. So each block's sequence is written into SECUENCIA first.
			RequestData.getDetail().findFieldByNameCreate(FIELDSECUENCIA).setValue(String.valueOf(taccountblokingfunds.getPk().getSbloqueofondos()));
			// The release amount is the block's whole pending amount, so findPendiente returns
			// zero and marks the block as totally lifted. A block whose pending amount is zero
			// makes findPendiente throw DVI146.
			this.amountBLQ = taccountblokingfunds.getMontopendiente();
			levantarBloqueoFondos(taccountblokingfunds);
		}
		
		
	}

	private BigDecimal getMontoTotalBloqueado(List<Taccountblokingfunds> listaBloqueos) {
		BigDecimal total = BigDecimal.ZERO;
		for (Taccountblokingfunds bloq : listaBloqueos) {
			total = total.add(bloq.getMontopendiente());
		}
		return total;
	}

	/**
	 * Does nothing unless SECUENCIA is present and non-null. It re-reads the block by that
	 * sequence, replacing the passed object. It throws DVI148 when the block is not found and
	 * DVI102 when it is already totally lifted. Otherwise it records the released and pending
	 * amounts, message, user, accounting date, branch, office and the status chosen by
	 * findPendiente.
	 */
	private void levantarBloqueoFondos(Taccountblokingfunds taccountblokingfunds) throws Exception {
		//VALIDAR EXISTENCIA DEL BLOQUEO
			String vSecuencia = "";
			Taccountingdatebranch vFechaContable;
			
			if ((RequestData.getDetail().findFieldByName(FIELDSECUENCIA) != null) &&
					(RequestData.getDetail().findFieldByName(FIELDSECUENCIA).getValue()!=null)) {

				VerifyControlField verifyControlField = new VerifyControlField();
				verifyControlField.existField(RequestData.getDetail(),FIELDSECUENCIA);
				
				// findBlockRecordBySequence parses this value with Integer.parseInt, so it must
				// hold digits only.
				vSecuencia = ((String) BeanManager.convertObject(RequestData.getDetail().findFieldByName(FIELDSECUENCIA).getValue(),
						String.class));

				//VALIDAR EXISTENCIA DE REGISTRO
				taccountblokingfunds = this.findBlockRecordBySequence(vSecuencia);
				
				if (taccountblokingfunds == null)
					throw new TorravioException("DVI148", "BLOQUEO PARA LA CUENTA {0} NO LOCALIZADO.",new Object[] { taccount.getPk().getCcuenta() });
				
				if (taccountblokingfunds.getEstatusbloqueo().equals(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType())) {
					throw new TorravioException("DVI102","EL BLOQUEO YA FUE LEVANTADO TOTALMENTE",new Object[0]);
				}
				
				// montoliberado is set before findPendiente validates the amount. A thrown
				// exception leaves the entity without an update call.
				taccountblokingfunds.setMontoliberado(amountBLQ);
				taccountblokingfunds.setMontopendiente(findPendiente(taccountblokingfunds.getMontopendiente(), amountBLQ));
				taccountblokingfunds.setNumeromensaje(RequestData.getDetail().getMessageId());
				taccountblokingfunds.setCusuario(RequestData.getDetail().getUser());
				
				// Uses the company's accounting date, looked up with 0 as the second argument.
				vFechaContable = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(),0);
				taccountblokingfunds.setFcontable(vFechaContable.getFcontable());
				taccountblokingfunds.setCsucursal(RequestData.getDetail().getOriginBranch());
				taccountblokingfunds.setCoficina(RequestData.getDetail().getOriginOffice());
				taccountblokingfunds.setEstatusbloqueo(this.status);
				
				Helper.update(taccountblokingfunds);
			} 
			
	}

	/**
	 * Returns the single current block with that sequence for the loaded account and company, or
	 * whatever UtilHB returns when there is none.
	 */
	public Taccountblokingfunds findBlockRecordBySequence(String vSecuencia) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLAccountBlock);
		utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("vSecuencia", Integer.parseInt(vSecuencia));
		utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Taccountblokingfunds) utilHB.getObject();
	}
	
	/**
	 * The amount must be above zero (DVI146) and no greater than the pending amount (DVI147).
	 * Example: pending 80 with release 30 returns 50 and sets status INGRESADA; release 80 returns
	 * 0 and sets LEVANTAMIENTO_TOTAL. The status is kept in a field for levantarBloqueoFondos.
	 */
	public BigDecimal findPendiente(BigDecimal vValorPendiente, BigDecimal vMontoDeliverado) throws Exception {
		BigDecimal vPendiente = null;
		
		if (vMontoDeliverado.compareTo(Constant.BD_ZERO)!=1) {
			throw new TorravioException("DVI146",
					"EL VALOR A DESBLOQUEAR DEBE SER MAYOR A CERO.",new Object[0]);
		}
		
		if (vMontoDeliverado.compareTo(vValorPendiente)==1) {
			throw new TorravioException("DVI147",
					"EL VALOR A DESBLOQUEAR {0} SUPERA EL SALDO BLOQUEADO DISPONIBLE {1}.",
					new Object[] { vMontoDeliverado.toString(), vValorPendiente.toString() });
		}
		
		vPendiente = vValorPendiente.subtract(vMontoDeliverado);
		
		if (vPendiente.compareTo(Constant.BD_ZERO)==0) {
			this.status = BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType();
		} else {
			this.status = BlockedStatusTypes.INGRESADA.getType();
		}
		
		return vPendiente;
	}
	
	/**
	 * Re-reads the cash balance and returns when it is missing. It then takes the subsystem,
	 * transaction and version from the AUTOMATIC_UNBLOCKING_RELEASE event. Both the process date
	 * and the value date are set to the request's accounting date before the items are added and
	 * posted.
	 */
	private void processTransaction(AccountBalances accobal,Tbalance tbalance) throws Exception{

		 tbalance = (Tbalance) accobal.getTbalances().getBalanceByCategory(
				 BalanceTypes.CASH.getCategory(), 0, 0,
				 taccount.getCsucursal(),taccount.getCoficina(),
				 taccount.getCmoneda());
		if (tbalance==null) return;
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), ProcessTypesJep.AUTOMATIC_UNBLOCKING_RELEASE.getProcess(),taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		pFinancialRequest.setProcessdate(pFinancialRequest.getAccountingDate());
		pFinancialRequest.setValuedate(pFinancialRequest.getProcessdate());
		addItem(pFinancialRequest,event.getRubro());
		
		pFinancialRequest.setCalculateprovision(true);
		processTransaction(pFinancialRequest);
	}

	/**
	 * Builds the financial transaction on the first posting and reuses it afterwards. Failures are
	 * logged and rethrown, so no block is lifted without its posting.
	 */
	private void processTransaction(FinancialRequest financialRequest) throws Exception {
		try {
			// Depends on the fresh TransactionData set in executeNormal. The first call constructs
			// the transaction, and later calls reuse it.
			if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
				new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			} else {
				TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(financialRequest, new Object[] {});
			}
		} catch (Exception ex) {
			TorravioLogger.getLogger().error("NO SE COMPLETO EL PROCESO DE DESBLOQUEO DE FONDOS",ex);
			throw ex;
		}
	}
	
	/**
	 * Every item carries montoDesbloquear, concepto and the view's maturity date. Debit ("D")
	 * items use the quota subaccount from getCapitalQuota, so concepto, vSubAccount and
	 * montoDesbloquear must already be set.
	 */
	private void addItem(FinancialRequest pFinancialRequest,Integer rubro) throws Exception {
		
		String vCuenta=this.tviewaccount.getPk().getCcuenta();
		Integer vCompany=this.tviewaccount.getPk().getCpersona_compania();
		String vMoneda=this.taccount.getCmoneda();
		Integer vSubCuenta=this.vSubAccount;
		BigDecimal vMonto=this.montoDesbloquear;
		
		
		List<Titemdefinition> listTitemdefinition = obteinTitemdefinition(pFinancialRequest,rubro);
		for (Titemdefinition titemdefinition : listTitemdefinition) {
			// Para rubros de credito se usa una sub_cuenta fija
			if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
				ItemRequest itemdeb = new ItemRequest(
						titemdefinition.getPk().getRubro(), vCompany, vCuenta, vSubCuenta, vMonto, vMoneda);
				itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
				itemdeb.setConcept(this.concepto);
				itemdeb.setExpirationdate(this.tviewaccount.getFvencimiento());
				pFinancialRequest.addItem(itemdeb);
			} else {
				ItemRequest itemcre = new ItemRequest(
						titemdefinition.getPk().getRubro(), vCompany, vCuenta, Constant.BD_SUBACCOUNT, vMonto, vMoneda);
				itemcre.setDebitcredit(titemdefinition.getDebitocredito());
				itemcre.setConcept(this.concepto);
				itemcre.setExpirationdate(this.tviewaccount.getFvencimiento());
				pFinancialRequest.addItem(itemcre);
			}
		}
	}

	private List<Titemdefinition> obteinTitemdefinition(
			FinancialRequest pFinancialRequest,Integer rubro) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ITEM);
		utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
		utilHB.setString("transaction", pFinancialRequest.getTransaction());
		utilHB.setString("version", pFinancialRequest.getVersion());
		utilHB.setString("vConcepto", this.concepto);
		utilHB.setInteger("rubro", rubro);
		
		List<Titemdefinition> listTitemdefinition = utilHB.getList(false);
		// A null or empty result throws DPL064 and names the subsystem, transaction, version and
		// concept. The posting therefore never goes ahead without items.
		if (listTitemdefinition == null || listTitemdefinition.isEmpty())
			throw new TorravioException(
					"DPL064",
					"RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}",
					new Object[] { pFinancialRequest.getSubsystem(),
							pFinancialRequest.getTransaction(),
							pFinancialRequest.getVersion(),
							this.concepto });
		return listTitemdefinition;
	}

	/**
	 * Filters by concepto, so it must run after noBlockAmount has read the concept from
	 * configuration.
	 */
	private List<Taccountblokingfunds> getBlockAmounts() throws Exception {
		List<Taccountblokingfunds> arr = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_BLOCKS);
		utilHB.setString("v_cuenta", this.taccount.getPk().getCcuenta());
		utilHB.setInteger("v_compania", this.taccount.getPk().getCpersona_compania());
		utilHB.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
		utilHB.setString("vConcepto", this.concepto);
		utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
	
		
		arr = utilHB.getList(false);

		return arr;
	}

/**
 * Runs a read-only query and casts the single result to Integer. A null result means no cash
 * balance row exists, and it throws DPL080.
 */
private Integer getCapitalQuota(String pAccount, Integer pCompany)
		throws Exception {
	UtilHB utilHB = new UtilHB();
	utilHB.setSentence(HQL_BALANCE);
	utilHB.setString("account", pAccount);
	utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
	utilHB.setInteger("company", pCompany);
	utilHB.setString("partition", "299912");
	utilHB.setString("category", BalanceTypes.CASH.getCategory());
	utilHB.setReadonly(true);

	Object obj = utilHB.getObject();

	if (obj == null)
		throw new TorravioException("DPL080",
				"DEPOSITO NO TIENE CUOTA PARA LEVANTAMIENTO " + "DE BLOQUEO",
				new Object[0]);

	return (Integer) obj;
}

	/**
	 * For each item of the IMMOBILIZE transaction defined for ACTIVE accounts, it reads the
	 * account's balance in that item's category. Every non-negative balance, zero included, adds a
	 * pair of items. If any items were added, it posts them, switches the account to the product's
	 * immobilization status, clears the status reason, applies special.rate.fondojep, saves the
	 * account, and stores the accounting date as the immobilization date.
	 */
	private void procesarInmovilizacion() throws Exception {
		// Works on a clone, so the immobilization items stay off pFinancialRequest, which is later
		// sent by registrarTransaccionParaReverso.
		FinancialRequest financialRequest = this.pFinancialRequest.cloneMe();
		AccountBalances accobal = new AccountBalances(this.taccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
		BalanceList<Tbalance> lbalances = accobal.getTbalances();
		tviewProduct = ViewHelper.getInstance().getTviewproduct(this.taccount.getPk().getCpersona_compania(),
																this.taccount.getCsubsistema(), 
																this.taccount.getCgrupoproducto(),
																this.taccount.getCproducto());
		
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(this.taccount.getCsubsistema(),
									ProcessTypes.IMMOBILIZE.getProcess(),this.taccount.getPk().getCpersona_compania());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),event.getCtransaccion(), event.getVersiontransaccion());
		List<Titemdefinition> itesms = transaction.getTitemsdefinition();

		for (Titemdefinition titemdefinition : itesms) {
			if ((lbalances != null) && (titemdefinition.getCestatuscuenta() != null) &&
					(titemdefinition.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0)) {
				BigDecimal balance = lbalances.getAccountValue(titemdefinition.getCategoria(), 0, 0,
															   this.taccount.getCsucursal(),this.taccount.getCoficina(),
															   this.taccount.getCmoneda());
				if ((balance != null) && (balance.compareTo(Constant.BD_ZERO)>=0)) {
					this.addItemInmovilizacion(financialRequest, balance,titemdefinition, this.taccount);
				}
			}
		}

		// With no qualifying balances there is no posting, and the account status and rate stay
		// unchanged.
		if (!financialRequest.getItems().isEmpty()) {
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			// Constructs a new transaction directly instead of going through processTransaction,
			// so it does not reuse the capitalization transaction.
			new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
			this.taccount.setCestatuscuenta(this.tviewProduct.getCestatuscuenta_inmovilizacion());
			this.taccount.setCmotivoestatuscuenta(null);
			this.taccount.setCtarifariotasa(this.properties.getString("special.rate.fondojep"));
			this.taccount.setCusuario_modificacion(this.detail.getUser());
			Helper.saveOrUpdate(this.taccount);
			Tprocessdateaccount tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(this.taccount.getPk().getCcuenta(),this.taccount.getPk().getCpersona_compania());
			tprocessdateaccount.setFinmovilizacion(financialRequest.getAccountingDate());
			Helper.saveOrUpdate(tprocessdateaccount);
		}
	}

	/**
	 * Adds two items for the same amount on subaccount 0. The first uses the definition's rubro
	 * with the account's current status. The second uses its rubro_par with the product's
	 * immobilization status, so tviewProduct must already be loaded.
	 */
	private void addItemInmovilizacion(FinancialRequest pFinancialRequest, BigDecimal pAmount,
										Titemdefinition pTitemdefinition, Taccount pTaccount) throws Exception {

		ItemRequest item = new ItemRequest(pTitemdefinition.getPk().getRubro(),
											pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(),
											Integer.valueOf(0), pAmount, pTaccount.getCmoneda());
		item.setAccountstatus(pTaccount.getCestatuscuenta());
		pFinancialRequest.addItem(item);

		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getRubro_par(),
								pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(),
								Integer.valueOf(0), pAmount, pTaccount.getCmoneda());

		itemdeb.setAccountstatus(this.tviewProduct.getCestatuscuenta_inmovilizacion());
		pFinancialRequest.addItem(itemdeb);

	}

	
	/**
	 * The reverse path does no work and returns the detail as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
