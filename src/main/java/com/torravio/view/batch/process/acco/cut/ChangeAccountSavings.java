/*
 * For accounts whose product matches the joint.savings or housing.savings property, this batch
 * command compares installments due with installments covered by the locked balance, then acts on
 * the result. It may capitalize and unblock the account at term end, move all of its balances to
 * the product named by change.product, or only reset the reopening date. execute loads the account
 * into shared state. process wraps executeTransaction and then clears the minimum-balance flag.
 * executeTransaction computes total, due and paid installments, and verifyProducts routes them to
 * verifySavings or the housing branch. Fields such as properties, newproduct, renovar and
 * sequencemovement carry state between these steps, and properties is loaded in executeTransaction
 * before any helper reads it.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Commando para cambiar el producto de una cuenta de ahorro
 *
 */
public class ChangeAccountSavings implements SubprocessAccountBatchCommand{
    
    /**
     * Account being processed; it is loaded in execute and read by every later step, while
     * castigoTasa reloads a local copy of the same account through a fresh TransactionData.
     */
    private Taccount taccount;
    
    /**
     * Created fresh in castigoTasa so the balance move runs on its own cache after the thread-wide
     * transaction data has been cleaned.
     */
    private TransactionData tdata = null;
    
    private BalanceData balanceData = null;
    
    /**
     * Set to the same request object as fRequest and the incoming request, so a sequence set
     * through any of the three is seen by the others.
     */
    private FinancialRequest fReq = null;
    
    private FinancialRequest fRequest = null;
    
    /**
     * Target product code, set by getNewData or verifySavings and read by fillRequest,
     * commpleteFinancialRequest and productoRec, which skip the product change while it is null.
     */
    private String newproduct;
    
	/**
	 * Set to true once every installment of the term is paid, making getNewData keep the current
	 * product instead of change.product.
	 */
	private boolean renovar = false;

	/**
	 * Next movement sequence, advanced by one after each capitalization and replaced by the
	 * sequence returned from the balance-move transaction.
	 */
	private Integer sequencemovement = 0; 
	
	/**
	 * Savings view row loaded in executeTransaction, supplying the maturity date and the initial
	 * deposit.
	 */
	private Tviewaccount tviewaccount;
	
	/**
	 * Loaded from the "security" properties in executeTransaction; verifyProducts, castigoTasa and
	 * getNewData read it and so depend on that call having run first.
	 */
	private PropertiesHandler properties = null;

	private static final String JOINT_SAVINGS = "joint.savings";
	
	private static final String HOUSING_SAVINGS = "housing.savings";
	
    /**
     * Selects the rates-category row for one company and account whose end timestamp equals the
     * default expiry timestamp bound in getTcategoriesratesaccount.
     */
    private static final String HQL_TCATEGORIESRATESACCOUNT =
            " from com.torravio.hb.persistence.acco.Tcategoriesratesaccount t" +
            " WHERE t.pk.cpersona_compania = :ciaperson" +
            " and t.pk.ccuenta = :account" + 
            " AND t.pk.fhasta = :v_timestamp ";  
	
    /**
     * Ejecuta el commando
     * @param batchRequest solicitud del lote a procesar 
     * @param financialRequest solicitud financiera de la transaccion
     * @throws Exception en caso un error
     */
    public void execute(BatchRequest batchRequest,FinancialRequest financialRequest) throws Exception {
        
        final Integer company = batchRequest.getCompany();
        this.taccount = TransactionHelper.getTransactionData().
            getAccount(company, batchRequest.getAccount());
        
        // Canceled or closed accounts return without any change, so process does not run and the
        // minimum-balance flag is not reset.
        if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) == 0 || taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CLOSED.getStatus()) == 0) {
        	return;
        }
        process(financialRequest, batchRequest);
    }

	private void process(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {
		
			// Read before the transaction so the same row can be updated afterwards;
			// registrasaldominimo is reset to "0" and saved whenever executeTransaction returns,
			// whether or not a branch acted, while an exception skips the reset.
			Tprocessdateaccount tprocessdateaccount=FinancialHelper.getInstance().getTprocessdateaccount(taccount.getPk().getCcuenta(),taccount.getPk().getCpersona_compania());
			executeTransaction(pFinancialRequest, pBatchRequest);
			tprocessdateaccount.setRegistrasaldominimo("0");
			Helper.saveOrUpdate(tprocessdateaccount);

	}

	private void executeTransaction(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception{
		BigDecimal numCuotasAPag=BigDecimal.ZERO;
		BigDecimal numCuotasPag=BigDecimal.ZERO;
		BigDecimal depInicial=BigDecimal.ZERO;
		BigDecimal totalCuotas=BigDecimal.ZERO;
		AccountBalances accobal=new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
		// Locked balance for the account's branch, office and currency; it is only required for
		// the two configured products, where a missing one raises DVI148.
		Tbalance tbalanceBL =(Tbalance) accobal.getTbalances().						
		getBalanceByCategory(
				BalanceTypes.LOCKED.getCategory(),
				Integer.valueOf(0),
				Integer.valueOf(0),
				taccount.getCsucursal(),
				taccount.getCoficina(),
				taccount.getCmoneda());
		BigDecimal amountBlq=Constant.BD_ZERO;
		BigDecimal agreedAmount=Constant.BD_ZERO;
		pFinancialRequest.setSubsystem("04");
		pFinancialRequest.setTransaction("6053");
		properties = new PropertiesHandler("security");
		// Only accounts of the VIEW subsystem are processed, and only when account.type.bank is
		// true and the product equals one of the two configured products; otherwise nothing is
		// posted.
		if(taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode())==0 && properties.getBooleanValue("account.type.bank")){
			if ( (properties.getValue(JOINT_SAVINGS).compareTo(taccount.getCproducto())==0)	|| (properties.getValue(HOUSING_SAVINGS).compareTo(taccount.getCproducto())==0))
				{
					if (tbalanceBL==null) {
						throw new TorravioException("DVI148","BLOQUEO PARA LA CUENTA {0} NO LOCALIZADO.",new Object[]{taccount.getPk().getCcuenta()});
						}
					amountBlq=tbalanceBL.getSaldomonedacuenta();
					TviewaccountKey tviewaccountKey =new TviewaccountKey(taccount.getPk().getCcuenta(),taccount.getPk().getFhasta(),taccount.getPk().getCpersona_compania());
					tviewaccount=(Tviewaccount)Helper.getSession().get(Tviewaccount.class, tviewaccountKey);
					// Total installments are counted from the reopening date to maturity, and
					// installments due from the reopening date to the database date, both through
					// getMesesFechas.
					totalCuotas=BigDecimal.valueOf(getMesesFechas(tviewaccount.getFvencimiento(),taccount.getFreapertura()));
					numCuotasAPag=BigDecimal.valueOf(getMesesFechas(ApplicationDates.getInstance().getDataBaseDate(),taccount.getFreapertura()));
					depInicial=tviewaccount.getDepositoinicial();
					// Paid installments equal the locked amount divided by the initial deposit,
					// using rounding mode 4 (ROUND_HALF_UP) and Constant.BD_ZERO_INTEGER as scale;
					// for example, 800 locked with a deposit of 100 gives 8, and a zero deposit
					// makes divide throw ArithmeticException.
					numCuotasPag=amountBlq.divide(depInicial, Constant.BD_ZERO_INTEGER.intValue(),4);
					// Amount that should be locked by now; for example, a deposit of 100 with 9
					// installments due gives 900, which castigoTasa compares with the locked
					// amount.
					agreedAmount=depInicial.multiply(numCuotasAPag);
					verifyProducts(numCuotasPag, numCuotasAPag, agreedAmount, totalCuotas, pFinancialRequest, pBatchRequest, amountBlq);
				}
		}	
	}
	
	private void verifyProducts(BigDecimal numCuotasPag, BigDecimal numCuotasAPag, BigDecimal agreedAmount, BigDecimal totalCuotas, FinancialRequest pFinancialRequest, BatchRequest pBatchRequest, BigDecimal amountBlq) throws Exception{
		if(properties.getValue(JOINT_SAVINGS).compareTo(taccount.getCproducto())==0){
			verifySavings(numCuotasPag, numCuotasAPag ,amountBlq, agreedAmount, totalCuotas, pFinancialRequest, pBatchRequest);
		}else{
			// Housing savings acts only when exactly one installment is missing, for example 9 due
			// and 8 paid: it unblocks, keeps the current product and resets the reopening date on
			// the current account row.
			if (properties.getValue(HOUSING_SAVINGS).compareTo(taccount.getCproducto())==0){
				if (numCuotasAPag.intValue()-numCuotasPag.intValue()==1){
					noBlockAmount(pBatchRequest, pFinancialRequest);
					getNewData();
					changeProduct(pFinancialRequest);	
				}
			}
		}
	}

	private void verifySavings(BigDecimal numCuotasPag, BigDecimal numCuotasAPag, BigDecimal amount, BigDecimal agreedAmount, BigDecimal totalCuotas, FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception{
		// The term counts as complete when the int values of paid and total installments are
		// equal; the account is then capitalized and unblocked, and saved under its same product
		// with the accounting date as its new reopening date.
		if (numCuotasPag.intValue()==totalCuotas.intValue() && (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus())!=0)){
			finishTerm(pFinancialRequest, pBatchRequest);
			renovar=true;
			newproduct= taccount.getCproducto();
			getNewData();
			productoRec(taccount,pFinancialRequest.getAccountingdate());
		} else if ((numCuotasAPag.intValue()>numCuotasPag.intValue()) && (((numCuotasAPag.intValue()-numCuotasPag.intValue())>2) || (numCuotasAPag.compareTo(totalCuotas)==0))){
			castigoTasa(amount, agreedAmount, numCuotasPag, numCuotasAPag, pFinancialRequest, pBatchRequest);
		}
	}


	private void finishTerm(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {
		fReq=pFinancialRequest;
		fRequest= pFinancialRequest;
		CapitalizeAccountSavings capitalizeAccountSavings=new CapitalizeAccountSavings();				
		// Capitalization with flag true comes first, and the sequence is then advanced by one so
		// the unblock posting follows it.
		capitalizeAccountSavings.process(fRequest,taccount,true);
		sequencemovement=(int)fRequest.getSequencemovement()+1;
		pFinancialRequest.setSequencemovement(sequencemovement);
		NoBlockAmountSavings noBlockAmountSavings=new NoBlockAmountSavings();
		noBlockAmountSavings.execute(pBatchRequest, pFinancialRequest);
	}

	private void castigoTasa(BigDecimal amount, BigDecimal agreedAmount, BigDecimal numCuotasPag, BigDecimal numCuotasAPag, FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {
		getNewData();
		// Acts only when the locked amount is below the agreed amount; for example, 900 agreed
		// with 600 locked leaves 300 missing.
		BigDecimal missingAmount= agreedAmount.subtract(amount);
		if((missingAmount.compareTo(Constant.BD_ZERO)>0)&&
		   	(numCuotasAPag.compareTo(numCuotasPag)!=0 || ((numCuotasAPag.intValue()-numCuotasPag.intValue())>2))){
			if (properties.getValue(JOINT_SAVINGS).compareTo(taccount.getCproducto())==0){
				// For joint savings the steps run in a set order: unblock, capitalize with flag
				// false (each followed by a sequence bump when a sequence is set), disable
				// provisioning, clean the caches and items, then move the balances.
				noBlockAmount(pBatchRequest, pFinancialRequest);
				fReq=pFinancialRequest;
				fRequest=pFinancialRequest; 
				if (fRequest.getSequencemovement() != null) {
					sequencemovement=(int)fRequest.getSequencemovement()+1;
					pFinancialRequest.setSequencemovement(sequencemovement);
					}
				CapitalizeAccountSavings capitalizeAccountSavings=new CapitalizeAccountSavings();				
				capitalizeAccountSavings.process(fRequest,taccount,false);
				if (fRequest.getSequencemovement() != null) {
					sequencemovement=(int)fRequest.getSequencemovement()+1;
					fReq.setSequencemovement(sequencemovement);
					}
				pFinancialRequest.setCalculateprovision(false);
				// Cleaning the thread-wide transaction and balance data and the request items
				// keeps cached data and items from the earlier postings out of the balance move.
				TransactionHelper.getTransactionData().clean();
				TransactionBalance.getBalanceData().clean();
				pFinancialRequest.cleanItems();
				this.tdata = new TransactionData();
				this.balanceData = new BalanceData();
				// Reloaded through the fresh TransactionData; this local copy shadows the field
				// for the rest of the block.
				Taccount taccount = tdata.getAccount(this.taccount.getPk().getCpersona_compania(),this.taccount.getPk().getCcuenta());
				changeByAccount(this.tdata, pFinancialRequest, taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),
					this.balanceData);
				tdata.clean();
			}
			// Runs for both products, applying the newproduct chosen by getNewData at the start of
			// this method.
			changeProduct(pFinancialRequest);
			
		}
	}
	

	
	private void noBlockAmount(BatchRequest pBatchRequest, FinancialRequest pFinancialRequest) throws Exception{
		NoBlockAmountSavings noBlockAmountSavings= new NoBlockAmountSavings();
		noBlockAmountSavings.execute(pBatchRequest, pFinancialRequest);
	}
	
	private void changeProduct(FinancialRequest pFinancialRequest) throws Exception{
		String ccuenta=taccount.getPk().getCcuenta();
		// Loads the account row keyed with the default expiry timestamp from the session, so the
		// reopening date and product are set on that row rather than on the field's instance.
		TaccountKey tkey=new TaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),taccount.getPk().getCpersona_compania());
		Taccount taccount1=(Taccount)Helper.getSession().get(Taccount.class,tkey);
		productoRec(taccount1, pFinancialRequest.getAccountingdate());
	}

	
	
    /**
     * Reasigna una cuenta a otro producto
     * @param pTransactionData datos de la transaccion
     * @param pFinancialRequest solicitud financiera de la transaccion
     * @param pCompany compañia de la cuenta
     * @param pAccount numero de cuenta
     * @param balanceData datos de saldos
     * @throws Exception en caso un error
     */
    private void changeByAccount(TransactionData pTransactionData, FinancialRequest pFinancialRequest, Integer pCompany,
    								String pAccount, BalanceData balanceData) throws Exception {
    	FinancialRequest freq = fillRequest(pFinancialRequest, pCompany, pAccount);

    	// Posts only when fillRequest produced items; the current sequence goes in and the
    	// posting's returned sequence becomes the next one.
    	if (freq != null){
    		if (freq.getItems().size() > 0){
    			freq.setSequencemovement(sequencemovement);
    			FinancialTransaction ft = new FinancialTransaction(freq, pTransactionData, balanceData);
    			sequencemovement=ft.getFinancialResponse().getSequencemovement();
    		}
    	}

    	// After the move, the current rates-category row is expired and the session is flushed.
    	Tcategoriesratesaccount tcategoriesratesaccount= getTcategoriesratesaccount();
    	Helper.expire(tcategoriesratesaccount);
    	Helper.getSession().flush();
 
	}
    
    private FinancialRequest fillRequest(FinancialRequest freq, Integer pCia, String pAccount) throws Exception{
    	BalanceList<Tbalance> balances = getBalances(pCia, pAccount);
    	
    	// With no balance list the request is returned untouched, without mode "N" or the new
    	// product being set.
    	if (balances == null){
    	    return freq;
    	}
    	
        freq.setMode("N");
        commpleteFinancialRequest(freq);
        
        String debitcredit = new String("");

        for (Tbalance tbalance: balances){
        	
        	if (tbalance.getCtiposaldocategoria() != null)
        		if (tbalance.getCtiposaldocategoria().compareTo("ACC") != 0 && tbalance.getPk().getCategoria().compareTo("INTERS") != 0)
        		{

        			ItemRequest itemreq = new ItemRequest(1,pCia, pAccount, 0, tbalance.getSaldomonedacuenta(), tbalance.getPk().getCmoneda_cuenta());
        			// Item 1 takes the side opposite to the group's nature and item 2 takes the
        			// natural side; for example, a group whose suma is "D" gets item 1 as credit
        			// and item 2 as debit.
        			if (isDebtor(tbalance.getPk().getCgrupobalance())){
        				itemreq.setDebitcredit("C");
        				debitcredit = "D";
        			}
        			else{
        				itemreq.setDebitcredit("D");
        				debitcredit = "C";
        			}
        			itemreq.setCategory(tbalance.getPk().getCategoria());
        			itemreq.setBalancegroup(tbalance.getPk().getCgrupobalance());
        			itemreq.setRepeating(true);
        			itemreq.setExpirationdate(tbalance.getFvencimiento());
        			itemreq.setAccountstatus(tbalance.getCestatuscuenta());
        			freq.addItem(itemreq);

        			ItemRequest itemrq = new ItemRequest(2, pCia, pAccount, 0, tbalance.getSaldomonedacuenta(), tbalance.getPk().getCmoneda_cuenta());
        			itemrq.setDebitcredit(debitcredit);
        			itemrq.setCategory(tbalance.getPk().getCategoria());
        			itemrq.setBalancegroup(tbalance.getPk().getCgrupobalance());
        			itemrq.setRepeating(true);
        			itemrq.setExpirationdate(tbalance.getFvencimiento());
        			itemrq.setAccountstatus(tbalance.getCestatuscuenta());
        			itemrq.setNewproduct(newproduct);
        			freq.addItem(itemrq);
        		}
        }

        return freq;
    }
    





	public void commpleteFinancialRequest(FinancialRequest pFinancialRequest) {
        if(newproduct != null){
            pFinancialRequest.setNewproduct(newproduct);
        }
    }
	
    /*
     * Obtiene la data necesaria para la transaccion
     */
    private void getNewData() throws Exception {

		// Joint savings that is not being renewed switches to change.product; housing savings or a
		// renewal keeps the current product; any other case leaves newproduct as it was.
		if ((properties.getValue(JOINT_SAVINGS).compareTo(taccount.getCproducto())==0) && (!renovar))
		{
			/* Obtener cproducto a deonde cambiar */
			newproduct = properties.getValue("change.product");
		}
		else{
			if (properties.getValue(HOUSING_SAVINGS).compareTo(taccount.getCproducto())==0 || renovar){
				newproduct = taccount.getCproducto();
			}
		}
    }

    private BalanceList<Tbalance> getBalances(Integer pCia, String pAccount) throws Exception{
        BalanceHelper bh = new BalanceHelper();
        // Balances are read as of the default expiry date.
        Date date = ApplicationDates.getDefaultExpiryDate();
        return bh.getBalance(pCia, pAccount, date);
    }
    
    private boolean isDebtor(String pBalancegroup) throws Exception{
        // Localizar el tipo de grupo de la cuenta para saber si es acreedor o deudor (Activo- deudor; Pasivo- Acreedor)
        Tbalancegroupid tblancegroup = FinancialHelper.getInstance().getBalancegroup(pBalancegroup);
        
        // A group whose suma is "D" is treated as debtor, and any other value as creditor.
        if (tblancegroup.getSuma().compareTo("D") == 0){
            return true;
        }
        
        return false;
    }
    
    public void productoRec(Taccount pTaccount,Date accountingDate) throws Exception{
        
    	// The reopening date is always set to the accounting date, but the row is saved and
    	// flushed only when newproduct is not null.
    	pTaccount.setFreapertura(accountingDate);
    	
    	boolean save=false;
    	
    	if (newproduct != null) {
            pTaccount.setCgrupoproducto(pTaccount.getCgrupoproducto());
            pTaccount.setCproducto(newproduct);
            save=true;
        }
    	if (save) {
    		Helper.saveOrUpdate(pTaccount);
    		Helper.flushTransaction();
    		}

    }

    
    private long getMesesFechas(java.util.Date fVencimiento , java.util.Date fDesde)    {
		long meses=0;
        // Both dates are parsed from their toString text as yyyy-mm-dd, taking characters 8–10 as
        // the day, 5–7 as the month and 0–4 as the year; the start text is first cut to ten
        // characters so a timestamp's text also fits.
        String fechaVencimiento=fVencimiento.toString();
        String fechaDesde=fDesde.toString().substring(0,10);
        int diaFinal= Integer.parseInt(fechaVencimiento.substring(8,10));
        int mesFinal = Integer.parseInt(fechaVencimiento.substring(5,7));
        int anioFinal = Integer.parseInt(fechaVencimiento.substring(0,4));
        int diaInicio=Integer.parseInt(fechaDesde.substring(8,10));
        int mesInicio = Integer.parseInt(fechaDesde.substring(5,7));
        int anioInicio = Integer.parseInt(fechaDesde.substring(0,4));
        meses=0;
        // The first test alone admits any start year up to the end year, while a later start year
        // returns 0.
        if(anioInicio <= anioFinal || (anioInicio==anioFinal && mesInicio<= mesFinal)
                || (anioInicio==anioFinal && mesInicio==mesFinal && diaInicio<=diaFinal)){
			meses= getMonths(mesInicio, mesFinal, anioInicio, anioFinal, diaInicio, diaFinal);
        }
        return meses;
	}
    
	private int getMonths(int mesInicio, int mesFinal, int anioInicio,
			int anioFinal, int diaInicio, int diaFinal) {
		int dies=0;
		int meses=0;
		int anios=0;
		anios = anioFinal - anioInicio;
		// The day difference becomes whole months by integer division by 30, so only a gap of 30
		// days adds or removes one month.
		dies = diaFinal - diaInicio;
		if(dies!=0){
			dies = dies / 30;
		}
		// The same month and year count as one month; otherwise months differ plus 12 per year
		// plus the day adjustment, for example start month 3 day 15 and end month 2 day 15 of the
		// next year give 2 - 3 + 12 + 0 = 11.
		if(mesFinal==mesInicio  && anioInicio==anioFinal){
			meses=1;
		}else{
			meses = mesFinal - mesInicio + (12 * anios + dies);
		}
		return meses;
	}
	
	private Tcategoriesratesaccount getTcategoriesratesaccount() throws Exception {
		Tcategoriesratesaccount tcategoriesratesaccount = null;
        UtilHB utilhb = new UtilHB(HQL_TCATEGORIESRATESACCOUNT);
        utilhb.setInteger("ciaperson", this.taccount.getPk().getCpersona_compania());
        utilhb.setString("account", this.taccount.getPk().getCcuenta());
        utilhb.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // Returns the single row matching the query.
        tcategoriesratesaccount = (Tcategoriesratesaccount) utilhb.getObject();
        return tcategoriesratesaccount;
	}
}
