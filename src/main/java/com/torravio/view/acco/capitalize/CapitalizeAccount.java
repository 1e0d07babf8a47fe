/*
 * Capitalizes the provisioned balance of one category of an account. It reads the account's
 * balances, rounds the provision to the currency's decimals and, when the result is positive,
 * posts a debit/credit item pair through a financial transaction chosen by product and process
 * type. Tax withholding can first be computed from a tariff or a tax calculator, posted as its own
 * item pair and subtracted from the amount. It is then recorded as a withholding voucher built
 * from the current message's movements. process is the entry point, and it fills the instance
 * fields (category, accumulation flag, balance group, event, transaction, tax values) that the
 * later private steps read.
 */
package com.torravio.view.acco.capitalize;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.general.query.CalculateTaxes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.TcategorydetailKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.TbasicinformationjuridicalKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * Keeps per-call state in its fields, so getTax and getTaxValue report what the last process call
 * left behind.
 */
public class CapitalizeAccount {

	private Tprocessdateaccount tprocessdateaccount;
	/**
	 * Movement sequence to stamp on the posting request; the default zero leaves the request's own
	 * sequence untouched.
	 */
	private int secuence;
	private java.lang.String category;
	/**
	 * Raised by verifyAccumulationAccount when the product has a savings frequency; it switches
	 * both the event chosen in setTransaction and the tax path taken in addTax.
	 */
	private Boolean accumulationAccount=false;
	/**
	 * Compared in setTransaction with the accumulation capitalization process code; null or any
	 * other value selects the normal capitalization path.
	 */
	private String processCapitalization=null;
	private Tsubsystemtransactionevent event;
	private Transaction transaction;
	private Titemdefinition titemdefinition;
	/**
	 * Tariff percentage of the last withholding found by addTax; registerRetention stores it on
	 * the voucher as the retention rate.
	 */
	private BigDecimal tax;
	/**
	 * Withheld amount of the current run; a positive value makes processTransaction call
	 * registerRetention after posting.
	 */
	private BigDecimal taxValue;
	/**
	 * Balance group and category of the account's cash balance, captured in process and used by
	 * setTransaction to find the item definition on the normal path.
	 */
	private String cgrupobalance;
	private String categoryCap;
	
	/**
	 * Reads the establishment code of the branch office given by company, branch and office;
	 * registerRetention stores it as the voucher's work point.
	 */
	private final static String HQL_QUERY = "select t.establecimiento"
			+ " from com.torravio.hb.persistence.loc.Tbranchoffice t "
			+ " where t.pk.cpersona_compania = :company" + " and t.pk.csucursal = :branch"
			+ " and t.pk.coficina = :office";
	/**
	 * Loads every movement written under one message number; getMovementList binds it to the
	 * current request's message id.
	 */
	private final static String HQL_MOVEMENTS_QUERY = "from com.torravio.hb.persistence.fin.Tmovement t "
			+ " where t.pk.numeromensaje = :numeromensaje";
	
	public String getCategoryCap() {
		return categoryCap;
	}

	public void setCategoryCap(String categoryCap) {
		this.categoryCap = categoryCap;
	}
	

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public void setCgrupobalance(String cgrupobalance) {
		this.cgrupobalance = cgrupobalance;
	}

	/**
	 * @param processCapitalization
	 */
	public CapitalizeAccount(String processCapitalization) {
		
		// Any value other than the accumulation capitalization process code behaves like the
		// no-argument constructor.
		this.processCapitalization=processCapitalization;
	}

	/**
	 * Leaves processCapitalization null, so setTransaction takes the normal capitalization or
	 * monthly accumulation path.
	 */
	public CapitalizeAccount() {
		super();
	}
	
	/**
	 * Returns the provision rounded to the currency's decimals, before any withholding, or zero
	 * when the account has no balances or no balance in the category. Posting only happens for a
	 * positive amount, so zero or negative provisions are returned without moving anything.
	 */
	public BigDecimal process(FinancialRequest pFinancialRequest,
			Taccount pTaccount, String pCategory) throws Exception {
		this.category = pCategory;
		// Must run before processTransaction, because setTransaction and addTax both branch on the
		// flag it raises.
		verifyAccumulationAccount(pTaccount);
		
		AccountBalances accobal = new AccountBalances(
				pTaccount,
				ApplicationDates.DEFAULT_EXPIRY_DATE);

		if(accobal.getTbalances()==null) {
			return BigDecimal.ZERO;
		}
		
        Tbalance tbalance = (Tbalance) accobal.getTbalances().getBalanceByCategory(
        		category, 0, 0, pTaccount.getCsucursal(), pTaccount.getCoficina(),
        		pTaccount.getCmoneda());
        
        BigDecimal amount = Constant.BD_ZERO;
        
        // No balance in the requested category means nothing to capitalize, so the cash balance
        // and tax steps are skipped.
        if (tbalance==null) {
        	return BigDecimal.ZERO;
        }
        
        // The cash balance supplies the balance group and category used on the normal path; when
        // it is absent those fields keep whatever they held before.
        Tbalance tbalanceSaldo = (Tbalance) accobal.getTbalances().getBalanceByCategory(
        		BalanceTypes.CASH.getCategory(), 0, 0, pTaccount.getCsucursal(), 
        		pTaccount.getCoficina(),pTaccount.getCmoneda() );
        
        
        if(tbalanceSaldo!=null){
        	setCgrupobalance(tbalanceSaldo.getPk().getCgrupobalance());
        	setCategoryCap(tbalanceSaldo.getPk().getCategoria());
        }

        setCategoryCap(this.categoryCap);
        
        // Only the boolean flag passed to getProvisionBalance differs between batch and online
        // runs; the balance and accounting date are the same.
        if (pFinancialRequest.isBatch()) {
        	amount = BalanceHelper.getProvisionBalance(tbalance, 
        			pFinancialRequest.getAccountingDate(), true);
        } else {
        	amount = BalanceHelper.getProvisionBalance(tbalance, 
        			pFinancialRequest.getAccountingDate(), false);
        }
        
        Tcurrencyid tcurrencyid = 
			SqlHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
        // Dividing by one with the currency's decimal count and rounding mode 4 (half up) rounds
        // to the currency precision: 12.3456 with 2 decimals becomes 12.35, and 12.344 becomes
        // 12.34.
        amount = amount.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(),4);

        if (amount.compareTo(Constant.BD_ZERO) > 0) {
        	this.processTransaction(pFinancialRequest,
        			pTaccount, amount, accobal);
        }
        
        return amount;
	}
	
	/**
	 * Picks the event, prepares a request, optionally posts the withholding pair first, then posts
	 * the capitalization pair for the net amount and records the withholding voucher.
	 */
	private void processTransaction(FinancialRequest pFinancialRequest,
            Taccount pTaccount, BigDecimal pAmount, AccountBalances pAccountBalances) throws Exception {
		
		System.out.println("Entro a CapitalizeAccount");
		
		// Re-reads the category balance for its account status, which drives the item definition
		// choice and tags the debit item.
		Tbalance tbalance = (Tbalance) pAccountBalances.getTbalances().getBalanceByCategory(
        		this.category, 0, 0, pTaccount.getCsucursal(), pTaccount.getCoficina(),
        		pTaccount.getCmoneda());
		if (tbalance==null) {
			return;
		}
    	
    	String accountingstatus = tbalance.getCestatuscuenta();
    	this.setTransaction(accountingstatus, pTaccount);
    		
    	// In batch the caller's request object is reused with its items cleared, so every setting
    	// below changes the caller's request too; online works on a clone.
    	FinancialRequest financialRequest = pFinancialRequest;
    	
    	if (financialRequest.isBatch()) {
    		financialRequest.cleanItems();
    	} else {
    		financialRequest = pFinancialRequest.cloneMe();
    	}
    	
    	//Datos de la transacción de origen
    	financialRequest.setOrigintransactionsubsystem(pFinancialRequest.getSubsystem());
    	// Origin values are read before the event overwrites subsystem, transaction and version;
    	// in batch both names point to the same object, so swapping these steps would record the
    	// event as its own origin.
    	financialRequest.setOrigintransactioncode(pFinancialRequest.getTransaction());
    	financialRequest.setOrigintransactionversion(pFinancialRequest.getVersion());
    	
		// Datos del Evento
		financialRequest.setSubsystem(this.event.getCsubsistema_transaccion());
		financialRequest.setTransaction(this.event.getCtransaccion());
		financialRequest.setVersion(this.event.getVersiontransaccion());
		
        // Provision calculation stays off while the capitalization posts and is switched back on
        // after posting.
        financialRequest.setCalculateprovision(false);
        
        financialRequest.setProcessdate(financialRequest.getAccountingDate());

		//La fecha valor se iguala a la fecha proceso/contable
		financialRequest.setValuedate(financialRequest.getProcessdate());
		
		// Reset so a tax found by an earlier call on this instance does not trigger
		// registerRetention again.
		this.taxValue = BigDecimal.ZERO;
		
	    // Withholding only applies when the company parameter APLICARENDFIN rounds to 1; any other
	    // value posts the full amount.
	    long aplica = this.getParametro("APLICARENDFIN", pFinancialRequest.getCompany());
	    
	    if (aplica==1)
	    {
	    	// addTax may add the tax pair and returns the amount minus the withholding, e.g.
	    	// 100.00 with a 2.00 tax gives 98.00.
	    	pAmount = this.addTax(financialRequest,pTaccount, pAmount);
	    	
	    	if (financialRequest.getItems().size() > 0) {
	    		// The tax pair is posted in its own financial transaction and then cleared, so it
	    		// is not posted a second time with the capitalization pair.
	    		new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
	    		financialRequest.cleanItems();
	    	}

	    }
    	
		// roundBalance true makes the debit item disable balance rounding and expire the category
		// only in batch.
		this.addItem(financialRequest,pAmount, this.titemdefinition, pTaccount
				,accountingstatus, true);
    			
		// Secuencia de movimiento, si se ha definido
		if(secuence>0) {
			financialRequest.setSequencemovement(secuence);
		}
    	
        // Batch always opens a new financial transaction; online joins the one already held in the
        // current transaction data and creates one only when none exists.
        if (financialRequest.isBatch()) {
			new FinancialTransaction(
					financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
        } else {
			if (TransactionHelper.getTransactionData().getFinancialTransaction()==null) {
				new FinancialTransaction(
						financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
			} else {
				TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(financialRequest);
			}
        }
        
        // Re-enables provision calculation on the request, which in batch is the caller's own
        // object.
        financialRequest.setCalculateprovision(true);
        
		// Si se obtubo un valor por impuestos se ingresan los valores a la tabla de impuestos pendientes
		if(this.taxValue.compareTo(BigDecimal.ZERO)>0){
			// Uses the account's available balance as capital and the origin office and branch of
			// the caller's request.
			this.registerRetention(pAccountBalances.getAvailable(), 
					pFinancialRequest.getOriginOffice(), pFinancialRequest.getOriginBranch(), pTaccount,this.tax);
		}
		
	}

    /**
     * Sets event, transaction and titemdefinition for one of three paths: the accumulation
     * capitalization process given to the constructor, monthly accumulation for accumulation
     * accounts, or normal capitalization. Each event is looked up by the account's subsystem,
     * company and the path's process code.
     */
    private void setTransaction(String accountingstatus, Taccount pTaccount) throws Exception{
		
    	if (processCapitalization!=null && processCapitalization.equals(ProcessTypes.CAPITALIZE_ACUMULACION.getProcess())) {
        	     
        	this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
            		ProcessTypes.CAPITALIZE_ACUMULACION.getProcess(),	pTaccount.getPk().getCpersona_compania());
            
            this.transaction = new Transaction(event.getPk().getCsubsistema(),event.getCtransaccion(),event.getVersiontransaccion());
            // Item definition found by the capitalized category and the liabilities balance group,
            // without account status.
            this.titemdefinition = this.transaction.getTitemdefinitionwithoutstatus
                    (this.category, BalancegroupTypes.LIABILITIES.getCode());
    	} else {
    		//Proceso Capitalizacion normal
    		if (this.accumulationAccount) {
            	this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
                		ProcessTypes.CAPITALIZE_ACUMULACION_MONTHLY.getProcess(),	pTaccount.getPk().getCpersona_compania());
				       		
                this.transaction = new Transaction(event.getPk().getCsubsistema(),event.getCtransaccion(),event.getVersiontransaccion());
		        // Item definition is the one named by the event's own item code.
		        this.titemdefinition = this.transaction.getTitemdefinition(event.getRubro());
            } else {
            	this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
             		ProcessTypes.CAPITALIZE.getProcess(),	pTaccount.getPk().getCpersona_compania());
				       		
                this.transaction = new Transaction(event.getPk().getCsubsistema(),event.getCtransaccion(),event.getVersiontransaccion());
                // Prefers the cash balance category captured in process and falls back to the
                // capitalized category; balance group and account status narrow the lookup.
                String categoria = (this.getCategoryCap()!=null?this.getCategoryCap():this.category);
    	        this.titemdefinition = this.transaction.getTitemdefinitionPasiveInterest
                        (categoria, this.getCgrupobalance(),
                        accountingstatus, this.category);
            }	
		} 
    	
		
	}
    /**
     * Verifica si la cuenta es de acumulación
     * @param pTaccount
     * @throws Exception
     */
    public boolean verifyAccumulationAccount(
    		Taccount pTaccount) throws Exception {
    	
        // Keys the current product view by company, subsystem, product group, product and the
        // default expiry timestamp.
        TviewproductKey key=new TviewproductKey(pTaccount.getPk().getCpersona_compania(),
                pTaccount.getCsubsistema(),
                pTaccount.getCgrupoproducto(),
                pTaccount.getCproducto(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tviewproduct tviewproduct = (Tviewproduct) Helper.getBean(Tviewproduct.class,key);
		
		// A savings frequency marks the product as an accumulation account; the flag is only ever
		// raised here, never lowered.
		if(tviewproduct.getCfrecuencia_ahorro()!=null) {
			accumulationAccount=true;
		}
    	
    	return accumulationAccount;
    }
    
    /**
     * Calcula los impuestos aplicables para la capitalizacion
     * @param pFinancialRequest
     * @param pTaccount
     * @param pAmount
     * @throws Exception 
     */
    protected BigDecimal addTax(FinancialRequest pFinancialRequest,
    		Taccount pTaccount, BigDecimal pAmount ) throws Exception {
		
		// Starts with the full amount, which is reduced only when a matching tax item definition
		// is found.
		BigDecimal amount = pAmount;
		
		if(this.accumulationAccount){
			// Se calcula directamente del catálogo de tariffarios
			CalculateTaxes calculateTax = new CalculateTaxes();

			// Accumulation accounts take the tax from CalculateTaxes for the account number and
			// amount; the percentage comes from the same calculator's rate.
			this.taxValue = calculateTax.executeNormal(pFinancialRequest, 
				    pTaccount.getPk().getCcuenta(), pAmount);
			

			if (this.taxValue.compareTo(Constant.BD_ZERO)>0) {
				// addTax can run before setTransaction, so the transaction is built on demand
				// using the account's own status.
				if (this.transaction==null){
					this.setTransaction(pTaccount.getCestatuscuenta(), pTaccount);
				}
				
				// The first definition that is a tax (or accumulation interest) item whose paired
				// item belongs to the capitalized category wins; the loop then stops.
				for (Titemdefinition titemdef : this.transaction.getTitemsdefinition()) {
					
					if ((BalanceTypes.TAX_FINANCIAL_PERFORMANCE.getCategory().equals(
							titemdef.getCategoria()) ||
							BalanceTypes.PASIVE_INTEREST_ACCUMULATION.getCategory().equals(
									titemdef.getCategoria()))
							&& this.transaction.getTitemdefinition(
									titemdef.getRubro_par()).getCategoria().compareTo(this.category)==0){
						
						this.tax=calculateTax.getRate().getAbstractTariff().getPorcentaje();

						// The paired definition is posted, so its item code becomes the debit and
						// its own pair the credit.
						titemdef = this.transaction.getTitemdefinition(titemdef.getRubro_par());
						
						// Se agrega el item para crebajar el impuesto
						this.addItem(pFinancialRequest, taxValue, titemdef, pTaccount,
								pTaccount.getCestatuscuenta(), false);
						amount = pAmount.subtract(taxValue);
						break;
					}
					
				}
			}
		} else {
			boolean isPerPerson = false;
			
			// RETNIVPER equal to 1 requests per-person withholding; the flag is handed to
			// isExonerated.
			long aplica = this.getParametro("RETNIVPER", pFinancialRequest.getCompany());

			if (aplica==1)	{
				isPerPerson = true;
			}

			// Se verifica si el cliente está exonerado.
			if (!this.isExonerated(pTaccount, isPerPerson)) {
				
		    	// Se calcula directamente del catálogo de tariffarios
				if (this.transaction==null){
					this.setTransaction(pTaccount.getCestatuscuenta(), pTaccount);
				}
				
				for (Titemdefinition titemdef : this.transaction.getTitemsdefinition()) {
					
					if (titemdef.getCategoria().compareTo(
							BalanceTypes.TAX_FINANCIAL_PERFORMANCE.getCategory())==0
							&& this.transaction.getTitemdefinition(
									titemdef.getRubro_par()).getCategoria().compareTo(this.category)==0){

						// The tariff is evaluated for the tax item code on the full amount; its
						// result is the withheld value and its percentage goes into tax.
						Tariff rate = new Tariff(pTaccount, pFinancialRequest, titemdef.getPk().getRubro(), pAmount);
						this.taxValue  = rate.calculate();
						this.tax=rate.getAbstractTariff().getPorcentaje();
						
						titemdef = this.transaction.getTitemdefinition(titemdef.getRubro_par());
						
						// Se agrega el item para crebajar el impuesto
						this.addItem(pFinancialRequest, taxValue, titemdef, pTaccount,
								pTaccount.getCestatuscuenta(), false);
						// For example 250.00 of interest with a tariff result of 5.00 returns
						// 245.00.
						amount = pAmount.subtract(taxValue);
						break;
					}
					
				}
				
				
			} 
		}
		
		return amount;
		
	}

    /**
     * @param pTaccount
     * @return
	   @throws Exception */
    private Boolean isExonerated(Taccount pTaccount,Boolean perPerson) throws Exception
    {
        // Defaults to exonerated; only juridical persons (type JUR) can come out as not
        // exonerated.
        Boolean result=true;
        TpersonKey pk =  new TpersonKey(pTaccount.getCpersona_cliente(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson person = (Tperson)Helper.getBean(Tperson.class,pk);
        // Any other person type skips the checks and stays exonerated, so no withholding is
        // computed for it.
        if (person.getCtipopersona().equals("JUR"))
        {
            TbasicinformationjuridicalKey tbi = new TbasicinformationjuridicalKey(pTaccount.getCpersona_cliente(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tbasicinformationjuridical tbj = (Tbasicinformationjuridical) Helper.getBean(Tbasicinformationjuridical.class, tbi);
            String fineslucro = tbj.getSinfinesdelucro();

            if ("1".equals(pTaccount.getExoneradoimpuesto()))
            {
                result = true;
            }
            else
            {
                // A juridical client is taxed only when the account is not marked "1" as exempt
                // and the non-profit flag is null or "0"; any other flag value keeps it
                // exonerated.
                if (fineslucro==null||fineslucro.equals("0")) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * 
     * @return lista de movimientos generados hasta la fecha
     */
    public List<Tmovement> getMovementList() {
        // Returns the movements of the message currently being processed, which include the items
        // posted by processTransaction.
        UtilHB utilHB = new UtilHB(HQL_MOVEMENTS_QUERY);
        utilHB.setString("numeromensaje", RequestData.getDetail().getMessageId());
        return (List<Tmovement>) utilHB.getList(false);
    }
    
    /**
     * True when the category detail for the movement's category, balance group and company has
     * principal set to "1".
     */
    private Boolean isPrincipal(Tmovement tmovement) {
        TcategorydetailKey tcategorydetailKey = new TcategorydetailKey(tmovement.getCategoria(),
                                                                       tmovement.getCgrupobalance(),
                                                                       tmovement.getCpersona_compania());
        Tcategorydetail tcategorydetail = (Tcategorydetail) Helper.getBean(Tcategorydetail.class,tcategorydetailKey);
        return tcategorydetail.getPrincipal().equals("1");
    }

    /**
     * Genera las retenciones pendientes
     * @param pCapital
     * @param pOffice
     * @param pBranch
     * @param pTaccount
     * @param rate
     * @throws Exception
     */
    public void registerRetention(BigDecimal pCapital
            , Integer pOffice
            , Integer pBranch
            , Taccount pTaccount
            , BigDecimal rate) throws Exception {
        // Sums the message's movements in account currency: IMPRDM amounts as withheld value,
        // IDEPV and INTPRE amounts as interest only when their category is principal; other
        // categories are ignored.
        BigDecimal valorRetenido=BigDecimal.ZERO;
        BigDecimal valorInteres=BigDecimal.ZERO;
        List<Tmovement> lstMovements = getMovementList();
        for (Tmovement tmovement : lstMovements) {
            if (tmovement.getCategoria().equals("IMPRDM")) {
                valorRetenido = valorRetenido.add(tmovement.getValormonedacuenta());
            } else {
                if ((tmovement.getCategoria().equals("IDEPV")
                        && isPrincipal(tmovement)) ||
                    (tmovement.getCategoria().equals("INTPRE")
                            && isPrincipal(tmovement))) {
                    valorInteres = valorInteres.add(tmovement.getValormonedacuenta());
                }
            }
        }

        // Resolves the work point from the office and branch passed in, under the account's
        // company.
        UtilHB utilHB = new UtilHB(HQL_QUERY);
        utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
        utilHB.setInteger("branch", pBranch);
        utilHB.setInteger("office", pOffice);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        String workPoint = (String) utilHB.getObject();

        // Voucher key is account, a fixed 0, client, company and the default expiry timestamp; an
        // existing row is updated, otherwise a new one is stamped with the database timestamp.
        TaccountholdbackvoucherKey key=new TaccountholdbackvoucherKey(pTaccount.getPk().getCcuenta(),
                0,pTaccount.getCpersona_cliente(),pTaccount.getPk().getCpersona_compania(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Taccountholdbackvoucher taccountholdbackvoucher= (Taccountholdbackvoucher)Helper.getBean(Taccountholdbackvoucher.class,key);
        
        if (taccountholdbackvoucher==null) {
            taccountholdbackvoucher=new Taccountholdbackvoucher(key,ApplicationDates.getDBTimestamp());
        }
		
        // Capital, interest, rate and withheld value are overwritten on each call, not accumulated
        // with earlier values.
        taccountholdbackvoucher.setValorcapital(pCapital);
        taccountholdbackvoucher.setValorinteres(valorInteres);
        taccountholdbackvoucher.setPorcentajeretencion(rate);
        taccountholdbackvoucher.setValorretenido(valorRetenido);

        taccountholdbackvoucher.setCmoneda(pTaccount.getCmoneda());
        taccountholdbackvoucher.setCsucursal(pBranch);

        taccountholdbackvoucher.setCconceptoretencionfuente(getCconceptoRetencionFuente(pTaccount));
        // Fixed document type and a not-cancelled flag are written on every save.
        taccountholdbackvoucher.setCtipodocumentofacturacion("40");

        taccountholdbackvoucher.setAnulada("0");
        taccountholdbackvoucher.setCpuntotrabajo(workPoint);

        // Emission date, authorization, voucher number and series are cleared on every save,
        // including updates of an existing voucher.
        taccountholdbackvoucher.setFrealemision(null);
        taccountholdbackvoucher.setNumeroautorizacion(null);
        taccountholdbackvoucher.setNumerocomprobante(null);
        taccountholdbackvoucher.setNumeroserie(null);

        // Inserts or updates the voucher in the current session.
        Helper.saveOrUpdate(taccountholdbackvoucher);
    }

    private String getCconceptoRetencionFuente(Taccount pTaccount)
            throws Exception {
        // Cheque products ("1") get concept 323A; otherwise juridical clients get 323B1 and any
        // other person type 323E; when the person is not found the result stays an empty string.
        Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(
                pTaccount.getPk().getCpersona_compania(),
                pTaccount.getCsubsistema(),
                pTaccount.getCgrupoproducto(),
                pTaccount.getCproducto());
        String cconcepto="";
        if (tviewproduct!=null && tviewproduct.getCheques().compareTo("1")==0) {
            cconcepto="323A";
        } else {
            TpersonKey key = new TpersonKey(pTaccount.getCpersona_cliente()
                    ,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson tperson = (Tperson) Helper.getBean(Tperson.class, key);

            if (tperson != null) {
                cconcepto = (tperson.getCtipopersona().compareTo("JUR") == 0 ? "323B1" : "323E");
            }
        }
        return cconcepto;
    }


	/**
     * Agrega al request los rubros débito y crédito correspondientes
     * a la capitalización de intereses.
     * @param pFinancialRequest
     * @param pAmount
     * @param pTitemdefinition
     * @param pTaccount
     * @param pAccountingstatus
     * @param roundBalance
     * @throws Exception
     */
	public void addItem(FinancialRequest pFinancialRequest, BigDecimal pAmount,
			Titemdefinition pTitemdefinition, Taccount pTaccount, String pAccountingstatus
			,boolean roundBalance)throws Exception {
		
		// Debit uses the definition's own item code and credit its pair; both items carry the same
		// amount, company, account and currency, so the pair balances.
		ItemRequest item = new ItemRequest(pTitemdefinition.getPk().getRubro(),
				pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta(), 
				0,
				pAmount, 
				pTaccount.getCmoneda());
		
		// Only the debit item carries the account status; the credit item is built without it.
		item.setAccountstatus(pAccountingstatus);
		
		
		if(roundBalance) {
			//sin redondeo del saldo; la categoría expira solo en batch
			item.setRoundbalance(false);

			if(pFinancialRequest.isBatch()){
				item.setExpirecategory(true);
			} else {
				item.setExpirecategory(false);
			}
		}
		
		//Agrega el rubro debito 
		pFinancialRequest.addItem(item);
		
		//Agrega el rubro crédito
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(),
				pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta(), 
				0,
				pAmount, 
				pTaccount.getCmoneda());
		
		pFinancialRequest.addItem(itemcre);
		
	} 
/**
 * Builds the same debit/credit pair as the six-argument addItem; with roundBalance set, the debit
 * item ends with balance rounding off and category expiry off regardless of batch mode, because
 * the second setExpirecategory call decides the value.
 */
public void addItem(FinancialRequest pFinancialRequest, BigDecimal pAmount,
        Titemdefinition pTitemdefinition, Taccount pTaccount, String pAccountingstatus
        ,boolean roundBalance,boolean caduca)throws Exception {

    ItemRequest item = new ItemRequest(pTitemdefinition.getPk().getRubro(),
            pTaccount.getPk().getCpersona_compania(),
            pTaccount.getPk().getCcuenta(), 
            0,
            pAmount, 
            pTaccount.getCmoneda());
    
    item.setAccountstatus(pAccountingstatus);
    
    
    if(roundBalance) {
        //sin redondeo del saldo
        item.setRoundbalance(false);

                item.setExpirecategory(true);
                item.setExpirecategory(false);
        
    }
    
    //Agrega el rubro debito 
    pFinancialRequest.addItem(item);
    
    //Agrega el rubro crédito
    ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(),
            pTaccount.getPk().getCpersona_compania(),
            pTaccount.getPk().getCcuenta(), 
            0,
            pAmount, 
            pTaccount.getCmoneda());
    
    pFinancialRequest.addItem(itemcre);
    
}
	
	/**
	 * @param secuence the secuence to set
	 */
	public void setSecuence(int secuence) {
		// Zero or negative values leave the request's sequence unchanged in processTransaction.
		this.secuence = secuence;
	}
	
	/**
	 * @param parametro
	 * @param company
	 * @return
	 */
	 public long getParametro(String parametro, Integer company)
	 {
	 	BigDecimal codigoB = BigDecimal.ZERO;
	 	long codigo;
	 	
	    TsystemparametercompanyKey tsystemparametercompanyKey = new
	    TsystemparametercompanyKey(company,parametro,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    
	    // Reads the company's current row for the parameter straight from the session; the row
	    // must exist, since its numeric value is read without a check.
	    Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany)Helper.getSession().get(Tsystemparametercompany.class,tsystemparametercompanyKey);

	    codigoB = tsystemparametercompany.getValornumerico(); 
	    // Rounds to the nearest whole number, e.g. 1.0 and 0.6 both give 1, which is the value
	    // callers compare against.
	    codigo = Math.round(codigoB.doubleValue());
	    
	    return codigo;
	 }

	/**
	 * @return the tax
	 */
	public BigDecimal getTax() {
		// Null until addTax finds a matching tax definition or setTax is called.
		return tax;
	}

	/**
	 * @param tax the tax to set
	 */
	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	/**
	 * @return the taxValue
	 */
	public BigDecimal getTaxValue() {
		// Null until processTransaction resets it or setTaxValue is called; positive after a
		// withholding was computed.
		return taxValue;
	}

	/**
	 * @param taxValue the taxValue to set
	 */
	public void setTaxValue(BigDecimal taxValue) {
		this.taxValue = taxValue;
	}
	
	/**
	 * Category set by process; subclasses can read or replace it before the transaction is built.
	 */
	protected String getCategory() {
        return this.category;
    }

    protected void setCategory(java.lang.String category) {
    	this.category = category;
    }	
}
