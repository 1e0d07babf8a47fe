/*
 * Releases blocked funds on a deposit account when a posted voucher debits cash from it and the
 * account's product has service compensation enabled. executeNormal first stores the account taken
 * from the voucher's movements in the taccount field and adds up the cash debits. It then passes
 * that total to process, which posts an unblocking transaction on a clone of the voucher's
 * request. obtainAmount reduces the amount to the part the available balance cannot cover. It
 * checks that part against a percentage of the locked balance taken from getConceptPorcent.
 * Reversal does nothing.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tconceptporcent;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;

/**
 * Este comando se encarga de desbloquear fondos de una captación
 */
public class AutomaticUnblockingFunds implements ProcessTransactionCommand{
	/**
	 * Account chosen by fillAccount; process and obtainAmount read it, so fillAccount must run
	 * before them.
	 */
	private Taccount taccount;
	/**
	 * Set from the voucher request's cloneMe just before process, which writes the event's
	 * transaction fields and the unblocking item into it.
	 */
	private FinancialRequest financialRequest;
	
	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		BigDecimal amount = Constant.BD_ZERO;
		fillAccount(pVoucher);
		Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());
		// Only products whose compensacionservicio is exactly "1" are handled; a null flag skips
		// the whole command.
		if(tviewproduct.getCompensacionservicio()!=null && tviewproduct.getCompensacionservicio().compareTo("1")==0){
			// Adds up, in account currency, every cash-category movement marked as a debit ("D");
			// credits and other categories are ignored.
			for(Item obj : pVoucher.getItems()){
				if(obj.getMovement().getCategoria().compareTo(BalanceTypes.CASH.getCategory())==0){
					if(obj.getMovement().getDebitocredito().compareTo("D")==0){
						amount = amount.add(obj.getMovement().getValormonedacuenta());
					}
				}
			}
			// Nothing is posted when no cash was debited.
			if(amount.compareTo(Constant.BD_ZERO)>0){
				this.financialRequest = pVoucher.getFinancialRequest().cloneMe();
				this.process(amount,ProcessTypes.AUTOMATIC_UNBLOCKING.getProcess());
			}	
		}
	}
	
	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {
	}

	private void process(BigDecimal pAmount,String pEvent) throws Exception{
		// The event for the account's subsystem and the given process name supplies the
		// transaction code, version and the rubro that the unblocking item posts to.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),pEvent,this.taccount.getPk().getCpersona_compania());
		this.financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		this.financialRequest.setTransaction(event.getCtransaccion());
		this.financialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getPk().getCsubsistema(),event.getCtransaccion(),event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		
		// Without an item definition the whole debited amount is unblocked and no concept is set
		// on the item.
		if(titemdefinition!=null){
			pAmount = this.obtainAmount(pAmount,titemdefinition.getCconcepto());
		}
		if(pAmount.compareTo(Constant.BD_ZERO)>0){
			ItemRequest item = new ItemRequest(event.getRubro(),
					taccount.getPk().getCpersona_compania(),
	    			taccount.getPk().getCcuenta(),
	    			Constant.BD_SUBACCOUNT,
	    			pAmount,
	    			taccount.getCmoneda());
			if(titemdefinition!=null)
				item.setConcept(titemdefinition.getCconcepto());
			this.financialRequest.addItem(item);
			// Provision calculation is off only for this posting and is set back to true
			// afterwards; if processTransaction throws, it stays false on this request.
			this.financialRequest.setCalculateprovision(false);
			TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(this.financialRequest, new Object[0]);
			this.financialRequest.setCalculateprovision(true);
		}
	}
	
	/**
	 * Returns the part of pAmount the available balance cannot cover, or zero when it covers all
	 * of it. Example: debit 150 and available 100 give 50; with a 20 percent concept and 200
	 * locked, the limit is 200*20/100 = 40.00, rounded up to two places, so 50 exceeds it and
	 * DVI055 is thrown. With no percentage row there is no limit.
	 */
	private BigDecimal obtainAmount(BigDecimal pAmount,String pConcept) throws Exception{
		AccountBalances accountBalances = new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
		BigDecimal balance = accountBalances.getAvailable()==null?Constant.BD_ZERO:accountBalances.getAvailable();
		BigDecimal balanceblocked = accountBalances.getLocked()==null?Constant.BD_ZERO:accountBalances.getLocked();
		BigDecimal tounblock = pAmount.subtract(balance);
		if(tounblock.compareTo(Constant.BD_ZERO)>0){
			BigDecimal porcent = this.getConceptPorcent(pConcept);
			if(porcent!=null){
				BigDecimal limit = balanceblocked.multiply(porcent).divide(Constant.BD_ONE_HUNDRED, 2, BigDecimal.ROUND_UP);
				if(tounblock.compareTo(limit)>0)
					throw new TorravioException("DVI055","VALOR BLOQUEADO INSUFICIENTE PARA LA CUENTA");
			}
			return tounblock;
		}
		else return  Constant.BD_ZERO;
	}
	
	/**
	 * Walks the movements and stops at the first account in subsystem "04"; if none matches,
	 * taccount keeps the last movement's account.
	 */
	private void fillAccount(Voucher pVoucher)throws Exception{
		for(Item item : pVoucher.getItems()){
			taccount = item.getMovement().getTaccount();
			if(taccount!=null && taccount.getCsubsistema()!=null){
				if(taccount.getCsubsistema().compareTo("04")==0)
					break;
			}
		}
	}
	  
	private static String HQL= "from com.torravio.hb.persistence.gene.Tconceptporcent where pk.cconcepto = :concept ";
	  
	/**
	 * Metodo que obtiene el porcentaje de un concepto
	 */
	private BigDecimal getConceptPorcent(String pConcept) throws Exception{
	    UtilHB utilHB=new UtilHB();
	    utilHB.setSentence(HQL);
	    utilHB.setString("concept", pConcept);
	    // A missing row yields null, which obtainAmount treats as no limit.
	    Tconceptporcent tconceptporcent=(Tconceptporcent)utilHB.getObject();
	    if(tconceptporcent!=null)
	    	return tconceptporcent.getPorcentaje();
	    else return null;
	}
}
