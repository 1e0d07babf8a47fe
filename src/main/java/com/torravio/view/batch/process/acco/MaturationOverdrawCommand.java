/*
 * Moves positive category balances of one account into other accounting codes when the term
 * classification they sit in no longer matches their days to expiry, posting all moves as a single
 * financial transaction. execute loads the account, the maturation categories configured for its
 * subsystem and the account's balances into fields, which processCategory, addItemRequest,
 * getTcategorymaturation and verifyTerm then read, so these helpers depend on execute having set
 * those fields first. Each distinct category and balance group is checked once by processCategory,
 * which uses verifyTerm to decide whether to add a credit and debit item pair. The transaction
 * runs only if at least one pair was added.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Wildcard;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorymaturation;
import com.torravio.hb.persistence.gene.Tclassificationrange;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaturationOverdrawCommand implements ProcessorAccountBatchCommand{
	
	
	 /**
	  * Account being processed; set by execute and read by the helpers to build balance lookups
	  * and item requests.
	  */
	 private Taccount taccount;
     /**
      * Maturation rows for the account's subsystem; getTcategorymaturation searches this list by
      * category, balance group and account status.
      */
     private List<Tcategorymaturation> categories;
     private AccountBalances accountbalances;
     private BatchRequest batchrequest;
	
	@Override
	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {

        BatchActionBean action = mProcess.get(ProcessTypes.MATURATION_OVERDRAW.getProcess());
        if (action == null) {
            return;
        }
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.MATURATION_OVERDRAW.getProcess());
        // Kept in a field because verifyTerm needs its accounting date.
        batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
		
        // Items are added to this request, not to the incoming one.
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest().cloneMe();


		taccount = TransactionHelper.getTransactionData().getAccount(batchrequest.getCompany(), batchrequest.getAccount());
		categories = FinancialHelper.getInstance().getTcategorymaturation(taccount.getCsubsistema());

        // Balances are loaded for the default expiry date, taken as the current balance records.
        accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());

        // The first configured row supplies the subsystem, transaction and version for the whole
        // posting, so the list must not be empty: an empty list makes get(0) throw.
        Tcategorymaturation categorymaturation = categories.get(0);
        financialRequest.setSubsystem(categorymaturation.getCsubsistema());
		financialRequest.setTransaction(categorymaturation.getCtransaccion());
		financialRequest.setVersion(categorymaturation.getVersiontransaccion());
        
		Tcategorymaturation tcategorymaturation;
		// Keys join category and balance group only, so rows that differ just by account status
		// collapse into one entry and the last one read wins; each category and group pair is then
		// evaluated once.
		Map<String, Tcategorymaturation> m = new HashMap<String, Tcategorymaturation>();
		for (Tcategorymaturation category : categories) {
			String key = category.getPk().getCategoria() + category.getPk().getCgrupobalance();
			m.put(key, category);
		}
		
		boolean process = false;
		Iterator<Tcategorymaturation> itr = m.values().iterator();
		while (itr.hasNext()) {
			tcategorymaturation = itr.next();
			boolean execute = processCategory(tcategorymaturation,financialRequest);
			// Latches to true once any category adds items, while the loop still runs every
			// remaining category.
			if (execute && !process) {
				process = execute;
			}
		}

		if (process) {
			// Provision calculation is switched off only for this posting and switched back on
			// afterwards.
			financialRequest.setCalculateprovision(false);
			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			financialRequest.setCalculateprovision(true);
		}
	}
	
	/**
	 * Returns true only when items were added: a balance exists for the category and group at zero
	 * values, the account's branch, office and currency, its type is SAL, its amount is above
	 * zero, its term needs reclassifying, and a row exists for its exact account status.
	 */
	private boolean processCategory (Tcategorymaturation pTcategorymaturation, FinancialRequest pFinancialRequest) throws Exception {
		
		Tbalance tbalance =  (Tbalance) accountbalances.getTbalances().getBalanceByCategory(pTcategorymaturation.getPk().getCategoria(),
				pTcategorymaturation.getPk().getCgrupobalance(),0, 0, taccount.getCsucursal(), taccount.getCoficina(),
				taccount.getCmoneda());
        if (tbalance == null) {
            return false;
        }
        
        // Stays zero unless the balance type is SAL, in which case the method returns false
        // anyway.
        BigDecimal amount = Constant.BD_ZERO;
        if (tbalance.getCtiposaldocategoria().compareTo("SAL")==0) {
                amount = tbalance.getSaldomonedacuenta();
                
                if (amount.compareTo(Constant.BD_ZERO) > 0) {

                	// The status check matters because the map entry being processed may carry a
                	// different status than the balance.
                	if (verifyTerm(tbalance) && getTcategorymaturation(pTcategorymaturation.getPk().getCategoria(),
                			pTcategorymaturation.getPk().getCgrupobalance(), tbalance.getCestatuscuenta()) != null) {
            			addItemRequest(pTcategorymaturation.getPk().getCategoria(), pTcategorymaturation.getPk().getCgrupobalance(),pFinancialRequest,amount,tbalance);
            			return true;
            		}
                	return false;
                }
        }
        return false;
		
	}
	
	/**
	 * Adds two items for the same amount, one on the row's credit code and one on its debit code;
	 * only the credit item carries the balance's term code.
	 */
	private void addItemRequest (String pCategory, String pBalancegroup, FinancialRequest pFinancialRequest,BigDecimal pAmount,Tbalance pTbalance) throws Exception {
				
		// Looked up again by the balance's status; processCategory has already checked it exists,
		// so this is not null.
		Tcategorymaturation category = getTcategorymaturation(pCategory,pBalancegroup,pTbalance.getCestatuscuenta());
		
		ItemRequest itemcre = new ItemRequest(category.getRubro_credito(),
				taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta(),0, pAmount,taccount.getCmoneda());
		itemcre.setExpirationdate(pTbalance.getFvencimiento());
		itemcre.setAccountstatus(pTbalance.getCestatuscuenta());
		itemcre.setTermcode(pTbalance.getCodigoplazo());
		pFinancialRequest.addItem(itemcre);
		
		ItemRequest itemdeb = new ItemRequest(category.getRubro_debito(),
				taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta(),0, pAmount,taccount.getCmoneda());
		itemdeb.setExpirationdate(pTbalance.getFvencimiento());
		itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
        pFinancialRequest.addItem(itemdeb);
        
	}
	
	/**
	 * Linear search that returns the last row matching all three values, or null when none match.
	 */
	private Tcategorymaturation getTcategorymaturation(String pCategory,String pBalancegroup, String pStatus) throws Exception {
		
		Tcategorymaturation tcategorymaturation = null;
		for(Tcategorymaturation obj: categories) {
			if (obj.getPk().getCategoria().compareTo(pCategory)==0 &&
					obj.getPk().getCgrupobalance().compareTo(pBalancegroup)==0 &&
					obj.getPk().getCestatuscuenta().compareTo(pStatus)==0) {
				tcategorymaturation = obj;
			}
		}
		return tcategorymaturation;
	}
	
	/**
	 * Returns true when the days between the balance's expiry and the accounting date fall in a
	 * classification range whose term code differs from the balance's current one; no range found
	 * or the same code both give false.
	 */
	private boolean verifyTerm (Tbalance pTbalance) throws Exception {
		
		List<Tclassificationrange> ranges = FinancialHelper.getInstance().getTclassificationrange(
				pTbalance.getCsubsistema(), pTbalance.getCclasificacioncontable(),
				pTbalance.getCestatuscuenta(), pTbalance.getCestadooperacion());

		Dates datefrom = null ;
		Dates dateto = null ;
		
		// Dates are ordered so the later one is always dateto and the count is never negative:
		// expiry 40 days after or 40 days before the accounting date both give 40.
		if ( pTbalance.getFvencimiento().compareTo(batchrequest.getAccountingdate())>=0 ) {
			dateto = new Dates(pTbalance.getFvencimiento());
			datefrom =  new Dates(batchrequest.getAccountingdate());
		} else {
			dateto = new Dates(batchrequest.getAccountingdate());
			datefrom =  new Dates(pTbalance.getFvencimiento());
		}
		
		// Day count on a 365/365 base.
		dateto.setBase(CalculationBase.B365365);
        int days = dateto.substract(datefrom);
		
		// The range lookup is passed the day count and no further criterion.
		Tclassificationrange tclassificationrange = Wildcard.getInstance().getTclassificationrange(ranges, days, null);
		
		if (tclassificationrange == null) {
			return false; 
		}
		
		if (tclassificationrange.getPk().getCodigoplazo().compareTo(pTbalance.getCodigoplazo())==0) {
			return false;
		}		
		
		return true;
	}
	
	/**
	 * This overload does nothing for this command.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
	}

}
