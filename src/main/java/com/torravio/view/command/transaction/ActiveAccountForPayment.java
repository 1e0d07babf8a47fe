/*
 * Reactivates an immobilized account before a payment. executeNormal finds the account and calls
 * activarCuenta only when its status equals IMMOBILIZED. activarCuenta runs InheritanceBalanced on
 * an item-less clone of the request, saves the account as ACTIVE under the request user, and
 * advances the original request's movement sequence. executeReverse does nothing.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.common.InheritanceBalanced;
import com.torravio.view.common.ProcessTypes;

import java.util.List;

public class ActiveAccountForPayment implements BeginTransactionCommand {
	private Taccount taccount;
	/**
	 * Created anew each time activarCuenta finds balance rows.
	 */
	private InheritanceBalanced inheritBalanced;
	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		fillAccount(pVoucher);

		if(taccount==null)
			return; 

		if (!taccount.getCestatuscuenta().equals(AccountStatusTypes.IMMOBILIZED.getStatus()))
			return;
		activarCuenta(pVoucher);		
	}
	private void activarCuenta(Voucher pVoucher) throws Exception {
		FinancialRequest fRequest = pVoucher.getFinancialRequest();
		
		// The work runs on a clone with no items, set to the account's subsystem, so the original
		// request's items are left as they are.
		FinancialRequest fReq = fRequest.cloneMe();
		fReq.cleanItems();
		fReq.setSubsystem(taccount.getCsubsistema());
		
		AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
    	// With no balance rows nothing changes: the account stays immobilized and the sequence is
    	// not advanced.
    	if(accountBalances.getTbalances()!=null){
     	   inheritBalanced = new InheritanceBalanced();
        		
        		inheritBalanced.process(fReq, taccount, AccountStatusTypes.ACTIVE.getStatus(), 
     			   ProcessTypes.ACTIVEACCOUNT_IMMOBILIZE.getProcess(),
     			   null);
        		taccount.setCestatuscuenta(AccountStatusTypes.ACTIVE.getStatus());
        		taccount.setCusuario_modificacion(fReq.getUser());
        		
        		Helper.saveOrUpdate(taccount);

        		// The original request continues one past the clone's sequence; for example, a
        		// clone ending at 5 sets the original to 6.
        		Integer secuencia = fReq.getSequencemovement();
  			   fRequest.setSequencemovement(secuencia + 1);
   		 }
	}
	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {

		
	}
	private void fillAccount(Voucher pVoucher) throws Exception {
		
		// The account is set only when the voucher has no items; otherwise taccount is not
		// assigned here.
		if(pVoucher.getItems().size()==0){
			
			List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
			
			for (ItemRequest item : items) {
				
				this.taccount = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
				if (this.taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode())==0)
					break;
			}
		}
				
	}
}
