/*
 * Debits an account's configured payment accounts, either to cover an amount owed on it or to
 * collect fixed increase amounts. Each process variant loads the payment records through
 * PaymentHelper. processByAccount then works out how much to take from each debit account,
 * converting its available balance into the record's currency, and posts the movement as an
 * exchange request on the shared FinancialRequest. The remaining amount lives in pendingAmount and
 * the collected increases in increaseAmount, so calls on one instance share that state. The
 * increase flag fixed at construction picks the branch processByAccount takes, and the variant
 * with operative conditions can add accounts from PaymentAccordingToPrelationOrder.
 */
package com.torravio.view.acco.payment;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.exchange.ExchangeFinancialRequest;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.payment.helper.PaymentHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PaymentForAccount {

	private String accountnumber;
	private Integer company;
	private String subsystem;
	
	/**
	 * Amount still to be covered; set by the amount-based process variants and reduced by each
	 * debit.
	 */
	private  BigDecimal pendingAmount=Constant.BD_ZERO;
	/**
	 * Running total of increase debits; it is not reset between calls, so repeated
	 * process(FinancialRequest,String) calls return a growing sum.
	 */
	private  BigDecimal increaseAmount=Constant.BD_ZERO;
	private boolean increase=false;
	
	/**
	 * The account being paid, loaded once; its client is compared in addExchangeRequest and it is
	 * handed to PaymentAccordingToPrelationOrder.
	 */
	private Taccount taccount;
	
	
	public PaymentForAccount(String pAccountnumber,Integer pCompany,String pSubsystemAccount,boolean pIncrease) throws Exception{
		accountnumber=pAccountnumber;
		company=pCompany;
		subsystem=pSubsystemAccount;
		increase=pIncrease;
		taccount=TransactionHelper.getTransactionData().getAccount(company,accountnumber);
	}
	
	/**
	 * Debits the configured accounts in list order until the amount is covered and returns what
	 * was debited; e.g. 100 owed with available 60 and 30 debits 60 then 30, leaves 10 pending and
	 * returns 90.
	 */
	public BigDecimal process(FinancialRequest pFinancialRequest, BigDecimal pAmountToDebit,String pEvent) throws Exception{
		List<Taccountforpayment> lTaccountforpayment;
		PaymentHelper paymentHelper=new PaymentHelper();
		lTaccountforpayment=paymentHelper.getTaccountforpayment(company,accountnumber);
		pendingAmount=pAmountToDebit;

		for(Iterator<Taccountforpayment> it=lTaccountforpayment.iterator();it.hasNext();){
			Taccountforpayment taccountforpayment=it.next();
			processByAccount(pFinancialRequest,taccountforpayment,pEvent);
			// Stops once nothing is pending, so later accounts are left untouched.
			if(pendingAmount.compareTo(Constant.BD_ZERO)<=0) break;
		}
		return pAmountToDebit.subtract(pendingAmount);
	}
	
	/**
	 * Skips accounts in any of the given operative conditions, and only when an amount remains
	 * asks PaymentAccordingToPrelationOrder for more accounts.
	 */
	public BigDecimal process(FinancialRequest pFinancialRequest, BigDecimal pAmountToDebit,String pEvent, String[] operativeConditions,Date accountingDate) throws Exception{
	    pendingAmount=pAmountToDebit;
	    PaymentHelper paymentHelper=new PaymentHelper();
	    List<Taccountforpayment> lTaccountforpayment=paymentHelper.getTaccountforpayment(company,accountnumber);
	    processAccountList(lTaccountforpayment, operativeConditions, pFinancialRequest, pEvent);
	    if(pendingAmount.compareTo(Constant.BD_ZERO)>0){
	        PaymentAccordingToPrelationOrder payer = new PaymentAccordingToPrelationOrder(taccount, accountingDate);

	        // The configured list is passed so its debit accounts are not offered again.
	        List<Taccountforpayment> otherAccountsList = payer.getOtherAccountsForPayment(lTaccountforpayment);
	        if(!otherAccountsList.isEmpty()){
	            processAccountList(otherAccountsList, operativeConditions, pFinancialRequest, pEvent);
	        }
	    }
	    
	    return pAmountToDebit.subtract(pendingAmount);
	}
	
	
	private void processAccountList(List<Taccountforpayment> lTaccountforpayment, String[] operativeConditions, 
	        FinancialRequest pFinancialRequest, String pEvent) throws Exception{
	    for(Iterator<Taccountforpayment> it=lTaccountforpayment.iterator();it.hasNext();){
            Taccountforpayment taccountforpayment=it.next();
            // An account is blocked when its ccondicionoperativa equals any given code; an empty
            // array blocks none.
            Boolean blocked=false;
            Taccount taccount=TransactionHelper.getTransactionData().getAccount(taccountforpayment.getPk().getCpersona_compania(),taccountforpayment.getCcuenta_debito());
            for(String operative: operativeConditions){
                if(taccount.getCcondicionoperativa().compareTo(operative)==0){
                	blocked=true;
                	break;
                    }
             }
             if(!blocked){
            	 processByAccount(pFinancialRequest,taccountforpayment,pEvent);
            	 // Returns once the amount is covered; blocked accounts never change
            	 // pendingAmount.
            	 if(pendingAmount.compareTo(Constant.BD_ZERO)<=0) return ;
             }
         }
	}
	
	/**
	 * Increase mode: loads only records selected with "I", processes every one and returns the
	 * accumulated increaseAmount.
	 */
	public BigDecimal process(FinancialRequest pFinancialRequest,String pEvent) throws Exception{
		List<Taccountforpayment> lTaccountforpayment;
		PaymentHelper paymentHelper=new PaymentHelper();
		lTaccountforpayment=paymentHelper.getTaccountforpayment(company,accountnumber,"I");
		for(Iterator<Taccountforpayment> it=lTaccountforpayment.iterator();it.hasNext();){
			Taccountforpayment taccountforpayment=it.next();
			processByAccount(pFinancialRequest,taccountforpayment,pEvent);
		}
		return increaseAmount;
	}
	
	private void processByAccount(FinancialRequest pFinancialRequest,Taccountforpayment pTaccountforpayment,String pEvent) throws Exception{
		Taccount taccount=TransactionHelper.getTransactionData().getAccount(pTaccountforpayment.getPk().getCpersona_compania(),pTaccountforpayment.getCcuenta_debito());
		BigDecimal available=getAvailable(pTaccountforpayment, taccount);
		BigDecimal debitValue=Constant.BD_ZERO;
		// In increase mode only records whose eventorenovacion is "I" are debited, for their fixed
		// getMonto rather than the pending amount.
		if(increase){
			if(pTaccountforpayment.getEventorenovacion()!=null && pTaccountforpayment.getEventorenovacion().compareTo("I")==0 ){
				debitValue=pTaccountforpayment.getMonto();
				if(debitValue.compareTo(Constant.BD_ZERO)>0){
					// The balance must strictly exceed the amount: a record of 50 against an
					// available 50 throws DVI209.
					if(available.compareTo(debitValue)<=0) throw new TorravioException("DVI209","SALDO NO DISPONIBLE PARA LA CUENTA {0}",new Object[]{taccount.getPk().getCcuenta()});
					processFinancialByAccount(pFinancialRequest,pTaccountforpayment,debitValue,pEvent,taccount);
					increaseAmount=increaseAmount.add(debitValue);
				}
			}
		} else {
			// Takes the whole pending amount when it fits, otherwise what is available; e.g.
			// pending 100 with available 30 debits 30 and leaves 70, and a negative available is
			// clamped to zero so nothing is posted.
			if(pendingAmount.compareTo(available)<=0){
				debitValue=pendingAmount;
				pendingAmount=Constant.BD_ZERO;
			} else {
				debitValue=available.max(Constant.BD_ZERO);
				pendingAmount=pendingAmount.subtract(debitValue);
			}
			if(debitValue.compareTo(Constant.BD_ZERO)>0)
				processFinancialByAccount(pFinancialRequest,pTaccountforpayment,debitValue,pEvent,taccount);
		}
	}
	
	/**
	 * Available balance including solidaries at the default expiry date, expressed in the payment
	 * record's currency so it can be compared with the pending amount.
	 */
	private BigDecimal getAvailable(Taccountforpayment pTaccountforpayment,Taccount pTaccount) throws Exception{
		AccountBalances accountBalances=new AccountBalances(pTaccount,ApplicationDates.DEFAULT_EXPIRY_DATE);
		BigDecimal available=accountBalances.getAvailableWithSolidaries();
		if(pTaccount.getCmoneda().compareTo(pTaccountforpayment.getCmoneda())==0) return available;
		ExchangeRates erates=new ExchangeRates(available, pTaccount.getCmoneda(), pTaccountforpayment.getCmoneda(), "O", "O", pTaccount.getPk().getCpersona_compania());
		available=erates.getExchangeValue();
		return available;
	}
	
	private void processFinancialByAccount(FinancialRequest pFinancialRequest,Taccountforpayment pTaccountforpayment,BigDecimal pAmount,String pEvent,Taccount pTaccount) throws Exception{
		// Items from an earlier debit are cleared so each exchange processes only this debit.
		pFinancialRequest.cleanItems();
		ExchangeFinancialRequest exchange=new ExchangeFinancialRequest();
		addExchangeRequest(exchange,pTaccountforpayment,pEvent,pAmount, pTaccount);
		if(!exchange.getlExchangerequest().isEmpty()){
			exchange.process(pFinancialRequest);
		}
	}
	
	private void addExchangeRequest(ExchangeFinancialRequest pExchangeFinancial,Taccountforpayment pTaccountforpayment,String pEvent,BigDecimal pAmount, Taccount pTaccount) throws Exception{
		String currency=pTaccount.getCmoneda();
		// The debit account is read again and, when found, its currency becomes the source
		// currency.
		Taccount taccount=TransactionHelper.getTransactionData().getAccount(pTaccountforpayment.getPk().getCpersona_compania(),pTaccountforpayment.getCcuenta_debito());
		if(taccount!=null) currency=taccount.getCmoneda();
		boolean sameclient=false;
		// Marks the movement as same-client when the debit account belongs to the client of the
		// account being paid.
		if(this.taccount.getCpersona_cliente().compareTo(pTaccount.getCpersona_cliente())==0) sameclient=true;
		ExchangeRequest exchange=pExchangeFinancial.addExchangeRequest(currency, null, pTaccountforpayment.getCmoneda(), pAmount, taccount.getPk().getCpersona_compania(), "D","O", taccount.getCsucursal(), taccount.getCoficina(), pTaccount.getCsucursal(), pTaccount.getCoficina(), sameclient);
		// Ties the exchange to the debit account, its company, the event and the subsystem given
		// at construction.
		exchange.setOriginaccount(pTaccountforpayment.getCcuenta_debito());
		exchange.setAccountcompany(pTaccountforpayment.getPk().getCpersona_compania());
		exchange.setEvent(pEvent);
		exchange.setSubsystemevent(subsystem);
	}
}
