/*
 * Recovers amounts owed on a credit account from the effective balance of its preferential
 * (solidary) account, then refreshes the daily late-interest provision. process reads the
 * available balance into pendingammount. recovery then walks the configured overdraft-receipt
 * order, and fillTransaction and fillTransactionPastdue take late interest first, then overdue and
 * next-payment amounts. Each charge is capped by what is still pending, added as paired items to
 * one financial request, and summed in debitammount. When a category was charged, a transfer of
 * debitammount from the solidary account to the credit account is handed to a FinancialTransaction
 * before the recovery request is run. calculateExpired then recomputes the provision for the
 * provisioning category, and the fields carry state between these private calls for the account of
 * the current process call.
 */
package com.torravio.view.acco.recovery;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Rate;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;
import com.torravio.hb.persistence.acco.view.Tcategoryviewcredit;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Treceiveoverdraft;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.Tariff;
import com.torravio.view.acco.ViewAccount;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class RecoveryViewCredit {

	/**
	 * Funds still available from the solidary account's effective balance; every charge subtracts
	 * from it and the loops stop once it reaches zero.
	 */
	private BigDecimal pendingammount;
	
	/**
	 * Running total of everything charged; it is the amount of the transfer and decides whether
	 * process resets the overdue count.
	 */
	private BigDecimal debitammount;
	
	/**
	 * The credit account being recovered; all recovery items are posted on it.
	 */
	private Taccount taccount;
	
	/**
	 * Request that recovery items are added to; in batch mode it is the caller's own object,
	 * online it is a clone.
	 */
	private FinancialRequest financialRequest;
	
	/**
	 * Balances of the credit account, built only when there is something pending and read by
	 * fillTransaction.
	 */
	private AccountBalances accountBalances;
	
	public void process(FinancialRequest  pFinancialRequest, Taccount pTaccount, List<Tbalanceviewcredit> pTbalancesviewcredit) throws Exception {
		taccount = pTaccount;
		financialRequest = pFinancialRequest;
		// The preferential account of the credit account is the source of funds, and its effective
		// balance at the default expiry date bounds everything that can be recovered.
		Tsolidaryaccount solidaryaccount = ViewHelper.getInstance().getPreferencialaccount(pTaccount.getPk().getCpersona_compania(),pTaccount.getPk().getCcuenta());
		Taccount solidary = TransactionHelper.getTransactionData().getAccount(solidaryaccount.getPk().getCpersona_compania(),solidaryaccount.getPk().getCcuenta());
		AccountBalances balances = new AccountBalances(solidary,ApplicationDates.getDefaultExpiryDate());
        
		// A null effective balance counts as zero, which skips recovery entirely but still runs
		// calculateExpired.
		pendingammount = balances.getEffective()==null? Constant.BD_ZERO: balances.getEffective();
		debitammount = Constant.BD_ZERO;
		
        if(pendingammount.compareTo(Constant.BD_ZERO)>0)  {
            // accountBalances is built only here, so fillTransaction can rely on it only when
            // called from recovery.
            accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
            recovery(pFinancialRequest,pTbalancesviewcredit,solidary);
        }    
        
        // Runs whether or not recovery happened and reads the accounting date from
        // financialRequest, which is either the caller's request or the one recovery prepared.
        calculateExpired();
        
        // debitammount is above zero only when recovery charged something. In that case the overdue
        // payment count is set to zero, replacing any value calculateExpired just set.
        if (debitammount.compareTo(Constant.BD_ZERO)>0) {
        	Tprocessdateaccount tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
        	tprocessdateaccount.setNumeropagosvencidos(0);
        }
	}

	private void recovery(
			FinancialRequest pFinancialRequest, List<Tbalanceviewcredit> pTbalancesviewcredit,Taccount pSolidaryaccount) throws Exception {
        financialRequest = pFinancialRequest;
		boolean process = false;
        // The RECOVERY_OVERDRAW event for the account's subsystem and company supplies the item
        // definitions, through transaction, and the transaction codes set on the request.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),ProcessTypes.RECOVERY_OVERDRAW.getProcess(),taccount.getPk().getCpersona_compania()); 
    	Transaction transaction = new Transaction(event.getPk().getCsubsistema(), event.getCtransaccion(), event.getVersiontransaccion());
    	
        // In batch mode the caller's request is emptied and reused, so its items and transaction
        // codes change for the caller too; online, a clone leaves the caller's request as it was.
        if (pFinancialRequest.isBatch()) {
        	financialRequest.cleanItems();
        } else {
            financialRequest = (FinancialRequest) pFinancialRequest.cloneMe();
        }
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
	
		List<Treceiveoverdraft> lorder = ViewHelper.getInstance().getTreceiveoverdraft();
		// Entries are taken in the order ViewHelper returns them, so that order decides which
		// categories are paid first when funds run short.
		for (Treceiveoverdraft treceiveoverdraft : lorder) {
			if (pendingammount.compareTo(Constant.BD_ZERO)<=0) {
				break;
			}
			boolean proc = fillTransaction(pTbalancesviewcredit, treceiveoverdraft, transaction);
			// process latches true once any category produced a charge; later false results do not
			// reset it.
			if (!process) {
				process = proc;
			}
		}
		if (process) {
			// The transfer is handed to the transaction layer before the recovery request, and it
			// is cloned from pFinancialRequest rather than from financialRequest.
			ejecuteTransfer(pFinancialRequest,pSolidaryaccount);
			// A new message id generated from the request channel is set before the request is
			// processed.
			String message = MessageIdGenerator.getInstance().generateId(financialRequest.getChannel());
			financialRequest.setMessageid(message);
	        // Batch requests go to a new FinancialTransaction built on the shared transaction and
	        // balance data; online ones go to the transaction data's own FinancialTransaction.
	        if (pFinancialRequest.isBatch()) {
	            new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
	        } else {
	        	TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(financialRequest);
	        }
		}
	}
	
	
	 /**
	  * Builds a two-item transfer for the full debitammount: item 1 on the solidary account and
	  * item 2 on the credit account, each in its own account currency and with the same amount.
	  */
	 private void ejecuteTransfer(FinancialRequest pFinancialRequest,Taccount pSolidaryaccount) throws Exception {

	        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),ProcessTypes.TRANSFERENCE.getProcess(),taccount.getPk().getCpersona_compania());
			
			// The clone keeps the caller's header data while taking the TRANSFERENCE event's
			// subsystem, transaction and version.
			FinancialRequest freq = (FinancialRequest) pFinancialRequest.cloneMe();

			freq.setSubsystem(event.getCsubsistema_transaccion());
			freq.setTransaction(event.getCtransaccion());
			freq.setVersion(event.getVersiontransaccion());			
	        ItemRequest ireqD = new ItemRequest(1,pSolidaryaccount.getPk().getCpersona_compania(),pSolidaryaccount.getPk().getCcuenta(),0,debitammount, pSolidaryaccount.getCmoneda());
	        freq.addItem(ireqD);
	        
	        ItemRequest ireqC = new ItemRequest(2,taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta(),0,debitammount, taccount.getCmoneda());
	        freq.addItem(ireqC);
	        
	        new FinancialTransaction(freq,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
	    }
	
	
	
	
	
	/**
	 * Charges one overdraft-receipt category; returns false when no balance row matches or the
	 * amount owed sums to zero, and true when that sum is positive.
	 */
	private boolean fillTransaction(List<Tbalanceviewcredit> pTbalancesviewcredit,
			Treceiveoverdraft pTreceiveoverdraft,
			Transaction pTransaction) throws Exception {
		boolean process = false;

		Tbalanceviewcredit tbalanceviewcredit = getTbalanceviewcredit(pTbalancesviewcredit, pTreceiveoverdraft);
		if (tbalanceviewcredit == null) {
			return false;
		}
		BigDecimal balance = null;
		// The amount owed is the overdue payments plus the next payment, e.g. 30 overdue and 50
		// next gives 80.
		balance = tbalanceviewcredit.getValorproximopago().add(tbalanceviewcredit.getValorpagosvencidos());
		balance = balance == null ? Constant.BD_ZERO : balance;
		if (balance.compareTo(Constant.BD_ZERO)==0) {
			return false;
		}
		
		// Late interest is charged before principal, so it reduces pendingammount first.
		if (tbalanceviewcredit.getProvisiondiariamora().compareTo(Constant.BD_ZERO)>0 
			|| tbalanceviewcredit.getSaldoacumuladomora().compareTo(Constant.BD_ZERO)>0) {
			fillTransactionPastdue(tbalanceviewcredit, pTransaction);
		}
		
		// The balance is found by category and group plus the account's branch, office and
		// currency; its accounting status selects the item definitions.
		Tbalance tbalance = (Tbalance) this.accountBalances.getTbalances().getBalanceByCategory(
			pTreceiveoverdraft.getPk().getCategoria(),
			pTreceiveoverdraft.getPk().getCgrupobalance(), 0,0,
			taccount.getCsucursal(), taccount.getCoficina(),
			taccount.getCmoneda());

		String accountingstatus = tbalance.getCestatuscuenta();

		if (balance.compareTo(Constant.BD_ZERO) > 0) {
			
			// Capped at what is still pending: with 100 pending, 150 owed takes 100 and leaves 0
			// pending, while 40 owed takes 40 and leaves 60.
			if (balance.compareTo(pendingammount)>=0) {
				balance = pendingammount;
				pendingammount = Constant.BD_ZERO;
			} else {
				pendingammount = pendingammount.subtract(balance);
			}
			debitammount = debitammount.add(balance);
			process = true;
			Titemdefinition titemdefinition = pTransaction.getTitemdefinition(
					pTreceiveoverdraft.getPk().getCategoria(),
					pTreceiveoverdraft.getPk().getCgrupobalance(),
					accountingstatus
				);
			
			
			addItem(
					balance,
					titemdefinition,
					tbalance.getFvencimiento(),
					accountingstatus
			);
			
			// When a contra category is configured, the same amount is posted again under the
			// contra category and group.
			if (pTreceiveoverdraft.getCategoria_cont() != null) {
				titemdefinition = pTransaction.getTitemdefinition(
						pTreceiveoverdraft.getCategoria_cont(),
						pTreceiveoverdraft.getGrupobalance_cont(),
						accountingstatus
				);
				addItem(
						balance,
						titemdefinition,
						tbalance.getFvencimiento(),
						accountingstatus
				);
			}
			// The row is updated with the amount actually taken, not with the full amount owed.
			updateTbalanceviewcredit(tbalanceviewcredit, balance);
		}
		return process;
	}
	

	/**
	 * Applies a payment to overdue payments first and then to the next payment, then saves the
	 * row. For example, overdue 30, next 50 and a payment of 60 leave overdue 0 and next 20. Any
	 * amount above both values is dropped.
	 */
	public void updateTbalanceviewcredit(Tbalanceviewcredit pTbalanceviewcredit, BigDecimal pPayAmount) throws Exception {
		if (pTbalanceviewcredit.getValorpagosvencidos().compareTo(Constant.BD_ZERO)>0) {
			
			if (pPayAmount.compareTo(pTbalanceviewcredit.getValorpagosvencidos())>=0) {
				pPayAmount = pPayAmount.subtract(pTbalanceviewcredit.getValorpagosvencidos());
				pTbalanceviewcredit.setValorpagosvencidos(Constant.BD_ZERO);
			} else {
				pTbalanceviewcredit.setValorpagosvencidos(pTbalanceviewcredit.getValorpagosvencidos().subtract(pPayAmount));
				pPayAmount = Constant.BD_ZERO;	
			}	
		}
		if (pPayAmount.compareTo(Constant.BD_ZERO)>0) {
			
			if (pPayAmount.compareTo(pTbalanceviewcredit.getValorproximopago())>=0) {
				pPayAmount = pPayAmount.subtract(pTbalanceviewcredit.getValorproximopago());
				pTbalanceviewcredit.setValorproximopago(Constant.BD_ZERO);
			} else {
				pTbalanceviewcredit.setValorproximopago(pTbalanceviewcredit.getValorproximopago().subtract(pPayAmount));
				pPayAmount = Constant.BD_ZERO;	
			}	
		}
		System.out.println("Valor viegente " + pTbalanceviewcredit.getPk().getCategoria() + "  " + pTbalanceviewcredit.getValorproximopago());
		Helper.saveOrUpdate(pTbalanceviewcredit.getClass().getName(),pTbalanceviewcredit);
	}	

	/**
	 * Returns the first row whose category and balance group both match the entry, or null when
	 * none does.
	 */
	private Tbalanceviewcredit getTbalanceviewcredit(List<Tbalanceviewcredit> pTbalancesviewcredit,
			Treceiveoverdraft pTreceiveoverdraft) throws Exception {
		Tbalanceviewcredit tbalanceviewcredit = null;
		
	    for (Tbalanceviewcredit obj : pTbalancesviewcredit) {
	    	if (obj.getPk().getCategoria().compareTo(pTreceiveoverdraft.getPk().getCategoria())==0
	    	   && obj.getPk().getCgrupobalance().compareTo(pTreceiveoverdraft.getPk().getCgrupobalance())==0) {
	    		tbalanceviewcredit = obj;
	    		break;
	    	}
	    }
		return tbalanceviewcredit;
	}


	/**
	 * Adds a balanced pair on the credit account. One item uses the definition's item code and
	 * carries the expiration date and accounting status; the other uses its paired code and
	 * carries only the expiration date. Both share the amount and the account currency.
	 */
	private void addItem(BigDecimal pAmount,
		Titemdefinition pTitemdefinition,
		Date pExpirationDate,
		String pAccountingstatus) throws Exception {

		ItemRequest item = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount
				.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),0,
				pAmount, taccount
						.getCmoneda());
		
		item.setExpirationdate(pExpirationDate);
		item.setAccountstatus(pAccountingstatus);

		financialRequest.addItem(item);

		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getRubro_par(), taccount
				.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),0,
				pAmount, taccount
						.getCmoneda());

		itemdeb.setExpirationdate(pExpirationDate);
		financialRequest.addItem(itemdeb);
	}
	
	/**
	 * Only the first category flagged provisiona "1" is used; when there is none, nothing changes.
	 */
	private void calculateExpired() throws Exception {
		
		Tcategoryviewcredit category = null;
		List<Tcategoryviewcredit> lcategories = ViewHelper.getInstance().getTcategoryviewcredit(); 
		for (Tcategoryviewcredit tcategoryviewcredit : lcategories) {
			if (tcategoryviewcredit.getProvisiona() != null && tcategoryviewcredit.getProvisiona().compareTo("1")==0) {
				category = tcategoryviewcredit;
				break;
			}
		}
		if (category == null) {
			return;
		}
		// Balances are reloaded from ViewHelper here instead of using the list passed to process.
		List<Tbalanceviewcredit> lbalances = ViewHelper.getInstance().getViewCreditBalances(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
		for (Tbalanceviewcredit balance : lbalances) {
			if (balance.getPk().getCategoria().compareTo(category.getPk().getCategoria())==0
           	   && balance.getPk().getCgrupobalance().compareTo(category.getPk().getCgrupobalance())==0) {
          		if (balance.getValorproximopago().compareTo(Constant.BD_ZERO)>0) {
          			Tariff  tariff = new Tariff(taccount);
         			// The rate comes from the account tariff for the next-payment amount under the
         			// category's late-interest category and group. The daily provision is computed
         			// from that amount, the rate, the next payment date and the account currency.
         			BigDecimal  ratevalue = tariff.getRateToApply(balance.getValorproximopago(), category.getCategoria_mora(), category.getCgrupobalance_mora());
         			Rate rate = new Rate(CalculationBase.getCalculationBase(getCalculationBase()));
         			BigDecimal interest = rate.calculateDailyprovision(balance.getValorproximopago(), ratevalue, balance.getFproximopago(), taccount.getCmoneda());
         			balance.setProvisiondiariamora(interest);
         			Helper.saveOrUpdate(balance);
 					// The overdue payment count goes up by one, starting at 1 when unset, when the
 					// next payment date is before the accounting date.
 					if (balance.getFproximopago().compareTo(financialRequest.getAccountingdate())<0) {
 						Tprocessdateaccount tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());
 						tprocessdateaccount.setNumeropagosvencidos(tprocessdateaccount.getNumeropagosvencidos()==null?1:tprocessdateaccount.getNumeropagosvencidos() + 1);
 					}
   				} else {
     				// With nothing due next, the provision is zeroed and the overdue payment count
     				// is set to 0.
     				balance.setProvisiondiariamora(Constant.BD_ZERO);
        			Tprocessdateaccount tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());
   					tprocessdateaccount.setNumeropagosvencidos(0);
       			}
			}
		}
	}
	
	   /**
	    * Prefers the account view's active calculation base and falls back to the product view's;
	    * when both are null it throws DVI047 with the account number.
	    */
	   private String getCalculationBase() throws Exception {
	        
	        ViewAccount viewAccount = new ViewAccount(taccount);
	        String calcbase = null; 
	        calcbase = viewAccount.getTviewAccount().getCbasecalculoactiva();
	        if (calcbase == null) {
		        Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(),taccount.getCsubsistema(),taccount.getCgrupoproducto(),taccount.getCproducto());
		        calcbase = tvp.getCbasecalculo_activa();
		        if (calcbase == null) {
		        	throw new TorravioException("DVI047", "BASE DE CALCULO ACTIVA NO DEFINIDA PARA LA CUENTA {0} ", taccount.getPk().getCcuenta());
		        }
	        }
	        return calcbase;
	    }
	   
		/**
		 * Adds one late-interest item; fillTransaction calls it before charging principal, so late
		 * interest takes pending funds first.
		 */
		private void fillTransactionPastdue(
				Tbalanceviewcredit pTbalanceviewcredit,
				Transaction pTransaction) throws Exception {

			BigDecimal toRecovery = Constant.BD_ZERO;
			Dates dateto = new Dates(financialRequest.getAccountingdate());
			Dates datefrom = new Dates(pTbalanceviewcredit.getFproximopago());
            // days is the count Dates.substract gives from the next payment date to the accounting
            // date.
            Integer days = dateto.substract(datefrom);
            
            // Daily provision times days, plus any accumulated late balance: a provision of 2 over
            // 10 days with 5 accumulated gives 25, and with 20 pending, 20 is taken and pending
            // drops to 0.
            BigDecimal balance = pTbalanceviewcredit.getProvisiondiariamora().multiply(new BigDecimal(days));

            if (pTbalanceviewcredit.getSaldoacumuladomora().compareTo(Constant.BD_ZERO)>0) {
            	balance = balance.add(pTbalanceviewcredit.getSaldoacumuladomora());
            	// The accumulated late balance is cleared on the row once it is added in; the row
            	// itself is saved later by updateTbalanceviewcredit when fillTransaction goes on
            	// to charge it.
            	pTbalanceviewcredit.setSaldoacumuladomora(Constant.BD_ZERO);
            }

			if (balance.compareTo(Constant.BD_ZERO) > 0) {
				
				if (balance.compareTo(pendingammount)>=0) {
					toRecovery = pendingammount;
					pendingammount = Constant.BD_ZERO;
				} else {
					toRecovery = balance;
					pendingammount = pendingammount.subtract(balance);
				}
				debitammount = debitammount.add(toRecovery);
				// The item definition comes from the RECOVERY_VIEW_CREDIT_PASTDUE event's item
				// code, and these items carry no expiration date or accounting status.
				Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),ProcessTypes.RECOVERY_VIEW_CREDIT_PASTDUE.getProcess(),taccount.getPk().getCpersona_compania());
				Titemdefinition titemdefinition = pTransaction.getTitemdefinition(event.getRubro());
				
				addItem(
						toRecovery,
						titemdefinition,
						null,
						null
				);

			}
			
			
		}
	  

}
