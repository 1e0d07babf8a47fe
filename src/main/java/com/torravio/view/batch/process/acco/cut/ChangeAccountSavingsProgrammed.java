/*
 * Runs the cut-off step for programmed-savings accounts. It measures how many installments the
 * blocked funds cover against the installments the term requires, then either completes the term
 * or penalizes the rate. On completion it releases the blocks as fulfilled, capitalizes, moves the
 * cash to the contract's debit account, cancels the account and may renew it. On penalty it
 * releases the blocks, capitalizes, transfers, records a retention and expires the contract. The
 * flow runs execute, process, executeTransaction, verifySavings, and verificarCuotasCanceladas and
 * castigaCaducarTasa are public entry points that load the shared state themselves. Methods share
 * instance fields, so concepto must be loaded before the block queries, and fRequest must be set
 * by finishTerm or castigoTasa before balances are transferred.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.acco.OperativeConditionsTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.maintenance.CancelAccount;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;

public class ChangeAccountSavingsProgrammed implements SubprocessAccountBatchCommand {
	
	
	/**
	 * The account being processed; set by execute, verificarCuotasCanceladas or
	 * castigaCaducarTasa, and read by nearly every other method.
	 */
	protected Taccount taccount;
	
    /**
     * Keeps the caller's request after finishTerm or castigoTasa clones it, so its sequence number
     * can be advanced after capitalization.
     */
    private FinancialRequest fReq = null;
	
    /**
     * Clone of the caller's request used for capitalization and the closing transfer;
     * verificarCuotasCanceladas instead builds it from the general request.
     */
    protected FinancialRequest fRequest = null;
	
    /**
     * Standing transfer order set only by verificarCuotasCanceladas; transferirSaldos falls back
     * to its debit account when the contract gives none.
     */
    private Ttransfergiro giroTransferencia; 
	
    /**
     * Read by processTransference, which copies its transaction subsystem, code and version into
     * batch requests as origin fields.
     */
    protected BatchRequest batchRequest;
	
    private Integer sequencemovement = 0; 
    
    protected Tviewaccount tviewaccount;  
    
    /**
     * Number of assignments of the view account, used as the threshold of allowed missed
     * installments.
     */
    protected Integer maxIncumplimientos;
    
    /**
     * Account that receives the remaining cash balance; resolved in transferirSaldos and read by
     * addItem for the credit item.
     */
    private Taccount cuentaCreditoVista ;
    
    /**
     * Text of the CONCEPTO_AP parameter for the company; both block queries bind it, so it must be
     * loaded first.
     */
    private String concepto; 
    
    /**
     * Block sum captured in executeTransaction and handed to capitalization and retention; the
     * verificarCuotasCanceladas path leaves it at whatever value it already has.
     */
    private BigDecimal totalBloq =BigDecimal.ZERO;  

	/**
	 * Sums the active blocks of one account and company in a given status and concept with the
	 * current expiry; SQL SUM yields null when no row matches.
	 */
	private static final String SQL_BLOCKS = "select sum(valorbloqueo) " 
										+ " from tcuentabloqueofondos block "
										+ " where block.ccuenta = :v_cuenta "
										+ " and block.cpersona_compania = :v_compania "
										+ " and block.estatusbloqueo = :v_estatus "
										+ " and block.cconcepto =:vConcepto "
										+ " and block.fhasta =:expiredate";
	
	/**
	 * Same filter as SQL_BLOCKS, but returns the latest accounting date of a matching block, or
	 * null when there is none.
	 */
	private static final String SQL_DATE_BLOCK = "select max(block.fcontable) " 
										+ " from tcuentabloqueofondos block "
										+ " where block.ccuenta = :v_cuenta "
										+ " and block.cpersona_compania = :v_compania "
										+ " and block.estatusbloqueo = :v_estatus "
										+ " and block.cconcepto =:vConcepto "
										+ " and block.fhasta =:expiredate";


	/**
	 * Canceled or closed accounts are skipped before any request state is stored.
	 */
	@Override
	public void execute(BatchRequest batchRequest, FinancialRequest financialRequest) throws Exception {
		
		//Datos de la cuenta
		taccount = (Taccount) TransactionHelper.getTransactionData().getAccount(batchRequest.getCompany(), batchRequest.getAccount());
		// Si la cuenta esta cancelada o cerrada no se procesa
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0
				|| taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CLOSED.getStatus()) == 0) {
			return;
		}
		// Stored here because processTransference reads it later.
		this.batchRequest = batchRequest;
		this.process(financialRequest) ;
					
	}
	
	/**
	 * The minimum-balance flag is reset to "0" only after executeTransaction returns; an exception
	 * leaves the record untouched.
	 */
	private void process(FinancialRequest pFinancialRequest) throws Exception{		
		//Obtiene la fecha ultima procesada
		Tprocessdateaccount tprocessdateaccount = FinancialHelper.getInstance()
				.getTprocessdateaccount(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());
		//Procesos Principales para una cuenta
		this.executeTransaction(pFinancialRequest);
		//Actualiza el registro de saldo minimo
		tprocessdateaccount.setRegistrasaldominimo("0");
		Helper.saveOrUpdate(tprocessdateaccount);
	}	
	
	
	private void executeTransaction(FinancialRequest pFinancialRequest) throws Exception{
		
		// The locked balance decides whether the block sum is queried at all; with no positive
		// locked balance the blocked amount is taken as zero.
		AccountBalances accobal = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);		
		Tbalance tbalanceBL = (Tbalance) accobal.getTbalances().getBalanceByCategory(
			BalanceTypes.LOCKED.getCategory(), 0,
				0, taccount.getCsucursal(),
				taccount.getCoficina(), taccount.getCmoneda());
			// Loaded before obtenerTotalBloqueado, whose query binds it.
			concepto=ParameterHelper.getInstance()
				.obtainParameterText("CONCEPTO_AP",taccount.getPk().getCpersona_compania());
        BigDecimal amountBlq;
        // Only view-subsystem accounts with a savings product are evaluated; any other account
        // only gets the flag reset in process.
        if (taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode()) == 0
				&& esAhorro(taccount.getCsubsistema(),taccount.getCgrupoproducto(),
					taccount.getCproducto(),taccount.getPk().getCpersona_compania())) {
			if (tbalanceBL != null  && tbalanceBL.getSaldomonedacuenta().compareTo(BigDecimal.ZERO) > 0) {
					amountBlq = obtenerTotalBloqueado();
					totalBloq =amountBlq;
					// The SUM is null when no block matches; zero is used from here on, while
					// totalBloq keeps the raw result.
					if (amountBlq == null) {
						amountBlq = BigDecimal.ZERO;
					}
			} else {
				amountBlq = BigDecimal.ZERO;
			}
			TviewaccountKey tviewaccountKey = new TviewaccountKey(taccount.getPk().getCcuenta(), 
					taccount.getPk().getFhasta(), taccount.getPk().getCpersona_compania());
			tviewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class, tviewaccountKey);
			PlannedSavingsContract plannedSavingsContract= new PlannedSavingsContract(taccount.getPk().getCcuenta());
			//Obtiene el número de asignaciones que sera numero maximo de cuotas canceladas
			maxIncumplimientos = tviewaccount.getAsignaciones();
			// Total installments are the months from the account's reopening date to the maturity
			// of the current contract, as counted by getMesesFechas.
			BigDecimal totalCuotas = BigDecimal.valueOf(getMesesFechas(plannedSavingsContract.obtenerContratoVigente().getFvencimiento(), taccount.getFreapertura()));
			//Obtiene el monto pactado de las cuotas
			BigDecimal montoPactado = tviewaccount.getMontocupon();
			// Paid installments are derived from the blocked amount measured against the agreed
			// installment amount.
			BigDecimal numCuotasPag = obtenerCuotasCanceladas(amountBlq, montoPactado);
			this.verifyProducts(numCuotasPag, totalCuotas, pFinancialRequest);					
		}		
	}

	/**
	 * A product counts as savings when its current view-product record exists and has a savings
	 * frequency; a missing record gives false.
	 */
	private Boolean esAhorro(String subsystem, String gProd, 
			String product, Integer cia) {
		Boolean ahorro = false; 
		TviewproductKey viewProductKey = new TviewproductKey(cia, subsystem, gProd, product, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tviewproduct viewProduct = (Tviewproduct) Helper.getBean(
       			Tviewproduct.class, viewProductKey);
		if (viewProduct != null) {
			Object frecAh = viewProduct.getCfrecuencia_ahorro();
			if (frecAh != null) {
				ahorro = true;
			}
		}
		return ahorro;
	}
	
	/**
	 * Paid installments are one plus the integer quotient of blocked over agreed. With 100 agreed,
	 * 250 blocked gives quotient 2 and 3 installments, any positive amount below 100 gives 1, and
	 * zero gives 0. A zero agreed amount makes divideAndRemainder throw ArithmeticException.
	 */
	private BigDecimal obtenerCuotasCanceladas(BigDecimal amountBlq, BigDecimal montoPactado){
       BigDecimal cuotasCanceladas = BigDecimal.ZERO ;
		if (amountBlq.compareTo(BigDecimal.ZERO) > 0) {
			//Obtiene el número de cuotas canceladas en relación a los bloqueos          
			cuotasCanceladas = BigDecimal.ONE ;
			BigDecimal[] cuotas = amountBlq.divideAndRemainder(montoPactado);
			cuotasCanceladas = cuotasCanceladas.add(cuotas[0]);
		}
		return cuotasCanceladas;
	}


	/**
	 * Returns the SUM from SQL_BLOCKS, which is null when the account has no matching block.
	 */
	private BigDecimal obtenerTotalBloqueado() throws Exception {
		BigDecimal total=BigDecimal.ZERO;
		SQLQuery qry = Helper.createSQLQuery(SQL_BLOCKS);
		qry.setString("v_cuenta", taccount.getPk().getCcuenta());
		qry.setInteger("v_compania", taccount.getPk().getCpersona_compania());		
		qry.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
		qry.setString("vConcepto", concepto);
		qry.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		total = (BigDecimal) qry.uniqueResult();
		return total;		
	}
	
	/**
	 * The cast makes the result a java.sql.Date or null; its text form starts with yyyy-mm-dd, as
	 * getMesesFechas expects.
	 */
	private java.sql.Date obtenerFechaUltimoBloqueo() throws Exception {
		SQLQuery qry = Helper.createSQLQuery(SQL_DATE_BLOCK);
		qry.setString("v_cuenta", taccount.getPk().getCcuenta());
		qry.setInteger("v_compania", taccount.getPk().getCpersona_compania());		
		qry.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
		qry.setString("vConcepto", concepto);
		qry.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (java.sql.Date) BeanManager.convertObject(qry.uniqueResult(),java.sql.Date.class);
	}
	
	/**
	 * The savings check is repeated so that verifySavings runs only for savings products.
	 */
	private void verifyProducts(BigDecimal numCuotasPag, BigDecimal totalCuotas, 
			FinancialRequest pFinancialRequest) throws Exception {
		if (this.esAhorro(taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto(), taccount.getPk().getCpersona_compania())) {			
					this.verifySavings(numCuotasPag, totalCuotas, pFinancialRequest);
		}		
	}	
	
	
	/**
	 * Chooses between completing and penalizing. With 12 total installments and 3 allowed misses,
	 * 10 paid leaves a gap of 2, under 3, so the term completes. 8 paid leaves a gap of 4, which
	 * reaches 3, so the rate is penalized. A canceled account with a gap under the limit matches
	 * neither branch.
	 */
	protected void verifySavings(BigDecimal numCuotasPag, BigDecimal totalCuotas,
    FinancialRequest pFinancialRequest) throws Exception{
		// Equality compares integer parts, while the gap compares exact values.
		if ((numCuotasPag.intValue() == totalCuotas.intValue()
				|| (totalCuotas.subtract(numCuotasPag)).compareTo(
					new BigDecimal(maxIncumplimientos))< 0)
					&& taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) != 0	 
		) {	
			//Cerrar Cuenta y Transferir a Cuenta de Origen
			this.finishTerm(pFinancialRequest);
			//Transfiere Saldos a la cuenta de destino
			this.transferirSaldos(fRequest);
			//Verifica la Renovacion Automatica
			if (renovacionAutomatica(taccount.getPk().getCpersona_compania())) {
				// Renewal restarts the term at the accounting date and registers a new contract
				// under the same account number.
				this.actualizarCuenta(taccount, tviewaccount, pFinancialRequest.getAccountingDate());
				PlannedSavingsContract plannedSavingsContract= new PlannedSavingsContract(taccount.getPk().getCcuenta());
				plannedSavingsContract.registrarNuevoContrato(pFinancialRequest);
			}							
		} else if (totalCuotas.subtract(numCuotasPag).compareTo(new BigDecimal(maxIncumplimientos))>= 0) {
			//si el total de cuotas - las cuotas pagadas son superiores a la cantidad maxima de asignaciones
			//castiga la tasa			
			this.castigaCaducarTasa(pFinancialRequest, taccount,tviewaccount);			
		}
	}
	
	/**
	 * When no account is loaded yet, the passed account and view account become the instance
	 * state. The contract expired afterwards is looked up by the passed account's number, not the
	 * field's.
	 */
	public void  castigaCaducarTasa(FinancialRequest pFinancialRequest,
			Taccount taccount, Tviewaccount tviewAccount) throws Exception {
		//Castiga la tasa
		if (this.taccount == null){
			this.taccount = taccount;
			tviewaccount = tviewAccount;
		}
		this.castigoTasa(pFinancialRequest, 
			this.taccount);
		PlannedSavingsContract plannedSavingsContract= new PlannedSavingsContract(taccount.getPk().getCcuenta());
		//expirar el contrato vigente			
		plannedSavingsContract.expirarContratoVigente();	

	}
	
	/**
	 * Renewal is on only when the RENOVAR_CONTRATO parameter text is exactly "SI".
	 */
	protected Boolean renovacionAutomatica(Integer cia) throws Exception{
		Boolean bandera= false;
		String parametro= ParameterHelper.getInstance()
												 .obtainParameterText("RENOVAR_CONTRATO", cia);
		if ("SI".compareTo(parametro) == 0)
			bandera = true;
		return bandera;
	}
	
	/**
	 * The reopening date becomes the accounting date, and the maturity becomes that date plus
	 * plazo months. Calendar.add clamps the day, so day 31 plus one month lands on the last day of
	 * a shorter month.
	 */
	protected void actualizarCuenta(Taccount taccount, Tviewaccount tviewaccount, Date accountingdate) throws Exception{
		taccount.setFreapertura(accountingdate);
		Helper.saveOrUpdate(taccount);
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(accountingdate.getTime());
		cal.add(Calendar.MONTH, tviewaccount.getPlazo());
		tviewaccount.setFvencimiento(new Date(cal.getTimeInMillis()));
		Helper.saveOrUpdate(tviewaccount);
	}

    /**
     * Blocks are released as fulfilled while the caller's request has provisioning on. A clone
     * with provisioning off is then capitalized with the term-ended flag forced true.
     */
    protected void finishTerm(FinancialRequest pFinancialRequest) throws Exception{
		pFinancialRequest.setCalculateprovision(true);
		//Libera los montos bloqueados de la cuenta
		this.noBlockAmount(taccount, pFinancialRequest, true);
		fReq = pFinancialRequest;
		fRequest = (FinancialRequest) fReq.cloneMe();
		// When a sequence exists, the caller's request moves one past the clone's, so movements
		// later posted with it do not reuse the clone's number.
		if (fRequest.getSequencemovement() != null){
			sequencemovement = fRequest.getSequencemovement() + 1;
			pFinancialRequest.setSequencemovement(sequencemovement);
		}
		fRequest.setCalculateprovision(false);
		CapitalizeAccountSavingsProgrammed capitalizeAccountSavings = new CapitalizeAccountSavingsProgrammed();
		// The captured block sum goes to capitalization, and verifySavings then transfers balances
		// using this same clone.
		capitalizeAccountSavings.process(fRequest, taccount, true, totalBloq);
	}

    
	/**
	 * Provisioning is turned off before the release. The savings check uses the field account,
	 * while the release is done for taccount1.
	 */
	protected void castigoTasa(FinancialRequest pFinancialRequest, Taccount taccount1) throws Exception {

		pFinancialRequest.setCalculateprovision(false);
		//verifica si la cuenta es de ahorro
		if (esAhorro(taccount.getCsubsistema(),taccount.getCgrupoproducto(),
				taccount.getCproducto(),taccount.getPk().getCpersona_compania())){

			this.noBlockAmount(taccount1, pFinancialRequest, false);
			fReq = pFinancialRequest;
			fRequest = (FinancialRequest) fReq.cloneMe();
			if(fRequest.getSequencemovement()!=null){
				sequencemovement = fRequest.getSequencemovement() + 1;
				pFinancialRequest.setSequencemovement(sequencemovement);
			}
			CapitalizeAccountSavingsProgrammed capitalizeAccountSavingsProgrammed= new CapitalizeAccountSavingsProgrammed();
			// Capitalization is told the term has ended only when the view account's maturity is
			// on or before the accounting date.
			capitalizeAccountSavingsProgrammed.process(fRequest, taccount, tviewaccount.getFvencimiento().compareTo(pFinancialRequest.getAccountingDate())<=0,totalBloq);
			// After capitalization the caller's request is moved one past the clone's current
			// sequence; the second block recomputes the same value because fRequest is not changed
			// in between.
			if (fRequest.getSequencemovement() != null) {
				sequencemovement = fRequest.getSequencemovement() + 1;
				fReq.setSequencemovement(sequencemovement);
			}
			if (fRequest.getSequencemovement() != null) {
				sequencemovement = fRequest.getSequencemovement() + 1;
				fReq.setSequencemovement(sequencemovement);
			}
			// The cash is moved out before the retention is recorded, and the caller's request is
			// cleared of items at the end.
			this.transferirSaldos(fRequest);
			this.generateRetention(capitalizeAccountSavingsProgrammed);		
			pFinancialRequest.cleanItems();
		}
	}
	
	/**
	 * A retention is registered only when capitalization produced a non-null, non-zero tax value,
	 * and it is based on totalBloq.
	 */
	private void generateRetention(CapitalizeAccountSavingsProgrammed capitalizeAccountSavingsProgrammed) throws Exception{
		if (capitalizeAccountSavingsProgrammed.getTaxValue() != null && 
				capitalizeAccountSavingsProgrammed.getTaxValue().compareTo(BigDecimal.ZERO) != 0) {
			capitalizeAccountSavingsProgrammed.registerRetention(totalBloq, 
					taccount.getCoficina(), taccount.getCsucursal(), taccount,
					capitalizeAccountSavingsProgrammed.getTax());				
		}		
	}
	
	/**
	 * The target is the contract's debit account, otherwise the debit account of the standing
	 * transfer order at the current expiry. Without a target nothing is moved and the account is
	 * not canceled.
	 */
	protected void transferirSaldos(FinancialRequest pFinancialRequest) throws Exception {
		PlannedSavingsContract plannedSavingsContract= new PlannedSavingsContract(taccount.getPk().getCcuenta());
		cuentaCreditoVista = plannedSavingsContract.getCuentaDebito();
		//Obtener la cuenta de Debito
		if (cuentaCreditoVista == null && giroTransferencia !=null){
			TaccountKey accountKey =  new TaccountKey(giroTransferencia.getCcuenta_debito(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, giroTransferencia.getCpersona_companiadebito()); 
			cuentaCreditoVista = (Taccount) Helper.getBean(Taccount.class, accountKey);
			if (cuentaCreditoVista!=null){
				this.habilitarCuenta(taccount.getPk().getCcuenta(),taccount.getPk().getCpersona_compania());
			}			
		}
		if (cuentaCreditoVista != null){
			// The savings account's operative condition is set to normal before the transfer and
			// the cancellation.
			this.habilitarCuenta(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());
			//Se realiza un traslado de fondos desde la cuenta Vista
			this.processTransference(pFinancialRequest);
			// Se Cierra la Cuenta
			Detail detail = RequestData.getDetail();
			// The shared request detail is filled for CancelAccount with company, account and
			// reason "1". A status already present in the detail is kept; otherwise the status is
			// set to canceled.
			detail.findFieldByNameCreate("COMPANIA").setValue(detail.getCompany().toString()) ;
			detail.findFieldByNameCreate("CUENTA").setValue(taccount.getPk().getCcuenta()) ;
			detail.findFieldByNameCreate("MOTIVOCUENTA").setValue("1") ;
			String cestatus= detail.findFieldByNameCreate("CESTATUSCUENTA").getStringValue();
			detail.findFieldByNameCreate("CESTATUSCUENTA").setValue(cestatus!=null?cestatus:AccountStatusTypes.CANCELED.getStatus()) ;
			CancelAccount cancelAccount = new CancelAccount();
			cancelAccount.executeNormal(detail);
		}
	}
	

	/**
	 * The account must exist at the current expiry; its operative condition is set to normal and
	 * saved.
	 */
	public void habilitarCuenta(String cuenta, Integer cia) throws Exception {
		TaccountKey accountKey =  new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia); 
		Taccount accountBean = (Taccount) Helper.getBean(Taccount.class, accountKey);
		accountBean.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
		Helper.saveOrUpdate(accountBean);
	}
	 
	/**
	 * Works on a clone with provisioning on. The subsystem's transference event supplies the
	 * transaction, version and item, and batch requests also carry the stored batchRequest's
	 * transaction as their origin.
	 */
	private void processTransference(FinancialRequest pFinancialRequest) throws Exception {
		FinancialRequest financialRequest = (FinancialRequest) pFinancialRequest.cloneMe();
		financialRequest.setCalculateprovision(true);		
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), ProcessTypes.TRANSFERENCE.getProcess(), taccount.getPk().getCpersona_compania());
		if(pFinancialRequest.isBatch()) {
			financialRequest.setOrigintransactionsubsystem(batchRequest.getTransactionSubsystem());
			financialRequest.setOrigintransactioncode(batchRequest.getTransactionCode());
			financialRequest.setOrigintransactionversion(batchRequest.getTransactionversion());
		}		
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition itemdefinition = transaction.getTitemdefinition(event.getRubro());
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		this.processTransfer(financialRequest,itemdefinition);					
	}
	/**
	 * Items are rebuilt from scratch; with none, nothing is posted, otherwise a
	 * FinancialTransaction is built from the request with the current transaction and balance
	 * data.
	 */
	private void processTransfer(FinancialRequest financialRequest,Titemdefinition itemdefinition) throws Exception {
		
		financialRequest.cleanItems();
		// Agrega los rubros
		addItem(financialRequest, itemdefinition);

		if (financialRequest.getItems().isEmpty()) {
			return;
		}else {
			new FinancialTransaction(financialRequest, TransactionHelper
				.getTransactionData(), TransactionBalance
					.getBalanceData());
		}
	}
	

    /**
     * Builds a balanced pair: the savings account is debited and cuentaCreditoVista is credited
     * with the same full cash balance, each in its own currency. An account without balances adds
     * no items, so processTransfer skips posting.
     */
    private void addItem(FinancialRequest pFinancialRequest,
			Titemdefinition pItemDefinition) throws Exception{

		AccountBalances accobal = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		if(accobal.getTbalances()==null 
				|| accobal.getTbalances().size() == 0){
			return ;
		}
		Tbalance tbalance = (Tbalance) accobal.getTbalances()
		.getBalanceByCategory(BalanceTypes.CASH.getCategory(), 0,
			0, taccount.getCsucursal(),
			taccount.getCoficina(), taccount.getCmoneda());	

		//Debita el rubro a la cuenta de ahorro programado
		ItemRequest itemdeb = new ItemRequest(pItemDefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), 
				taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, tbalance.getSaldomonedacuenta(), taccount.getCmoneda());
		pFinancialRequest.addItem(itemdeb);
		//Credita el rubro par a la cuenta de vista
		ItemRequest itemcre = new ItemRequest(pItemDefinition.getRubro_par(), 
				cuentaCreditoVista.getPk().getCpersona_compania(), 
				cuentaCreditoVista.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, tbalance.getSaldomonedacuenta(), 
				cuentaCreditoVista.getCmoneda());
		pFinancialRequest.addItem(itemcre);
		pFinancialRequest.setDescription("TRANSFERENCIA AL VENCIMIENTO DE LA CUENTA");	

	}

	/**
	 * Public missed-installment check for a given accounting date; it loads all shared state
	 * itself. Expected installments are the months since reopening plus one, so six months later
	 * with 100 agreed it expects 700. If the blocked sum differs, the months since the latest
	 * block are counted, and reaching the allowed misses triggers the penalty. The result is false
	 * on every path.
	 */
	public Boolean verificarCuotasCanceladas(Date fcontable,Taccount cuenta,
			BatchRequest bR,GeneralRequest gR,
			Ttransfergiro pTransfergiro) throws Exception {
		Boolean band = false;
		taccount = cuenta;
		giroTransferencia = pTransfergiro;
		batchRequest = bR;
		concepto=ParameterHelper.getInstance()
				.obtainParameterText("CONCEPTO_AP",taccount.getPk().getCpersona_compania());
		fRequest = this.generarFinanciero(gR);
		bR.setAccount(taccount.getPk().getCcuenta());
		bR.setCompany(taccount.getPk().getCpersona_compania());
		// A null sum means no matching block, and no check is made.
		BigDecimal amountBlq = obtenerTotalBloqueado();
		if (amountBlq != null) {
			TviewaccountKey tviewaccountKey =  new TviewaccountKey(taccount.getPk().getCcuenta(), 
					taccount.getPk().getFhasta(),taccount.getPk().getCpersona_compania());
			tviewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class, tviewaccountKey);
			// Obtiene el numero de asignaciones que sera numero maximo de cuotas canceladas
			maxIncumplimientos = tviewaccount.getAsignaciones();
			// Total de Cuotas
			BigDecimal totalCuotasAPagar = BigDecimal.valueOf(getMesesFechas(fcontable, taccount.getFreapertura()) + 1);
			// Monto pactado de las cuotas.
			BigDecimal montoPactado = tviewaccount.getMontocupon();
			// Total que deberia estar pagado por el cliente.
			BigDecimal totalPagado = totalCuotasAPagar.multiply(montoPactado);
			if (amountBlq.compareTo(totalPagado) != 0) {
				// cuotas faltantes
				java.sql.Date dateLastBlock = obtenerFechaUltimoBloqueo();
				// With the latest block three months back and 3 allowed misses, 3 reaches 3 and
				// the rate is penalized.
				long cuotasHastaBloqueo = getMesesFechas(fcontable, dateLastBlock);
				if (cuotasHastaBloqueo >= maxIncumplimientos) {
					this.castigoTasa(fRequest, taccount);
				}
			} 
		}
		return band;
	}

	/**
	 * The general request must be a Detail. Batch requests take the process date from its
	 * accounting date, others from their own, and the value date follows the process date.
	 */
	private FinancialRequest generarFinanciero(GeneralRequest pGeneralRequest)
			throws Exception {
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
		if (financialRequest.isBatch()) {
			financialRequest.setProcessdate(pGeneralRequest.getAccountingDate());
		} else {
			financialRequest.setProcessdate(financialRequest.getAccountingDate());
		}
		financialRequest.setValuedate(financialRequest.getProcessdate());
		return financialRequest;		
	}	
	
	/**
	 * cumple is true when releasing at term completion and false on the penalty path.
	 */
	private void noBlockAmount(Taccount taccount,FinancialRequest pFinancialRequest,boolean cumple) throws Exception {
		NoBlockAmountSavingsProgrammed noBlockAmountSavings = new NoBlockAmountSavingsProgrammed();
		noBlockAmountSavings.execute(taccount, pFinancialRequest, cumple);
	}
	 	
	/**
	 * Parses the text forms of both dates, so each needs a toString starting with yyyy-mm-dd, as
	 * java.sql.Date and Timestamp give; only the start date is cut to ten characters. A start year
	 * after the end year yields 0.
	 */
	private long getMesesFechas(java.util.Date fVencimiento, java.util.Date fDesde){
		long meses = 0;
		String fechaVencimiento = fVencimiento.toString();
		String fechaDesde = (fDesde.toString()).substring(0, 10);
		int dieFinal = Integer.parseInt(fechaVencimiento.substring(8, 10));
		int mesFinal = Integer.parseInt(fechaVencimiento.substring(5,7));
		int anioFinal = Integer.parseInt(fechaVencimiento.substring(0, 4));
		int dieInicio = Integer.parseInt(fechaDesde.substring(8, 10));
		int mesInicio = Integer.parseInt(fechaDesde.substring(5,7));
		int anioInicio = Integer.parseInt(fechaDesde.substring(0, 4));
		if (anioInicio <= anioFinal){
			meses = this.getMonths(mesInicio, mesFinal,anioInicio, anioFinal, dieInicio, dieFinal);
		}
		return meses;
	}
	/**
	 * Months are the month difference plus twelve per year of difference, plus the day difference
	 * divided by 30 in integer arithmetic. That division changes the count only for a 30-day gap,
	 * such as day 1 to day 31. Month 11 to month 2 of the next year gives -9 + 12 = 3, the same
	 * month of the same year gives 0, and an earlier end month in the same year gives a negative
	 * count.
	 */
	private int getMonths(int mesInicio ,int mesFinal,int anioInicio, int anioFinal,int dieInicio, int dieFinal){
		int dies = 0;
		int meses = 0;
		int anios = 0; 
        //Se obtiene la diferencia entre los años de inicio y final
		anios = (int)(anioFinal-anioInicio);		
		// La diferencia de dias se convierte en meses completos de 30 dias
		dies = (int) (dieFinal-dieInicio);
		if (dies != 0) {
				dies = (int) (dies/30);
			}	
		//si se empieza y termina en el mismo mes del mismo año no hay cuotas
		if(mesFinal == mesInicio && anioInicio == anioFinal){
			meses = 0;
		} else {
			meses = (int) (mesFinal - mesInicio) + (12 * anios) + dies;
			}
		return meses;
	}
}
