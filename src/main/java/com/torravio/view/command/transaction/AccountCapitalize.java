/*
 * Capitalizes passive interest on an account. The account is chosen first, the movement sequence
 * of any ongoing financial transaction is copied into the request, and the request is passed to
 * CapitalizeAccount with the PASIVE_INTEREST category. executeReverse does nothing.
 */
package com.torravio.view.command.transaction;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.capitalize.CapitalizeAccount;

import java.util.List;

public class AccountCapitalize implements BeginTransactionCommand {
	private Taccount taccount;
	
	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		fillAccount(pVoucher);

		// Defaults to 0 when no financial transaction is active; otherwise numbering continues
		// from that transaction's response sequence.
		Integer sequencemovement=0;
		FinancialRequest finan_request=pVoucher.getFinancialRequest();
		if (TransactionHelper.getTransactionData().getFinancialTransaction()!=null)
			sequencemovement=TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse().getSequencemovement();
		finan_request.setSequencemovement(sequencemovement);
		CapitalizeAccount capitalizeAccount = new CapitalizeAccount();
		capitalizeAccount.process(finan_request, this.taccount, BalanceTypes.PASIVE_INTEREST.getCategory());		
	}

	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {

		
	}
	private void fillAccount(Voucher pVoucher) throws Exception {
		
		// With no voucher items, the account comes from the request items and the loop stops at
		// the first VIEW subsystem account. Otherwise it comes from the posted movements and stops
		// at the first with subsystem "04".
		if(pVoucher.getItems().size()==0){
			
			List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
			
			for (ItemRequest item : items) {
				
				this.taccount = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
				if (this.taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode())==0)
					break;
			}
		}
		else{
			for (Item item: pVoucher.getItems()) {
				this.taccount=item.getMovement().getTaccount();
				// If no movement matches, taccount ends as the last item's movement account, which
				// may be null.
				if (this.taccount!=null && this.taccount.getCsubsistema()!=null && 
						this.taccount.getCsubsistema().compareTo("04")==0)
					break;
			}
		}
	}
}
