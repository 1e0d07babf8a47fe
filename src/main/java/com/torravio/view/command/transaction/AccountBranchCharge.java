/*
 * Before a transaction posts, adds a zero-amount item for each tariff-flagged item definition of
 * the transaction when the chosen account's branch differs from the request's origin branch.
 * fillAccount picks the account from the request items, and executeNormal compares the branches
 * and appends the ItemRequests. executeReverse does nothing.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.util.List;

public class AccountBranchCharge implements BeginTransactionCommand {
	/**
	 * Set only by fillAccount; on a new instance it stays null when the voucher already has items,
	 * and executeNormal then returns early.
	 */
	private Taccount taccount = null;

	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		fillAccount(pVoucher);

		if(taccount==null)
			return; 
		
		// Same branch as the origin means no charge items are added.
		if (taccount.getCsucursal().compareTo(pVoucher.getFinancialRequest().getOriginbranch())==0)
			return;
		
        Transaction transaction = 
            new Transaction(pVoucher.getFinancialRequest().getSubsystem(),pVoucher.getFinancialRequest().getTransaction(),pVoucher.getFinancialRequest().getVersion());

        
        List<Titemdefinition> itesms;

        itesms=transaction.getTitemsdefinition();
        
        for(Titemdefinition titemdefinition:itesms){
        	// Only definitions whose tienetarifario is exactly "1" produce an item; null and any
        	// other value are skipped.
        	if (titemdefinition.getTienetarifario()==null || titemdefinition.getTienetarifario().compareTo("1")!=0){
        		continue;
        	}
        	// Each item targets the account's company and number, with BD_SUBACCOUNT, BD_ZERO as
        	// the amount and the account's currency.
        	ItemRequest itemreq= new ItemRequest(titemdefinition.getPk().getRubro(),
                                    taccount.getPk().getCpersona_compania(),
                                    taccount.getPk().getCcuenta(),
                                    Constant.BD_SUBACCOUNT,
                                    Constant.BD_ZERO,
                                    taccount.getCmoneda());
        	pVoucher.getFinancialRequest().addItem(itemreq);
        }
	}

	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {

	}

	private void fillAccount(Voucher pVoucher) throws Exception {
		
		if(pVoucher.getItems().size()==0){
			
			List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
			
			for (ItemRequest item : items) {
				
				// The loop stops at the first account whose subsystem equals the VIEW code; if
				// none matches, the last item's account remains selected.
				this.taccount = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
				if (this.taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode())==0)
					break;
			}
		}
	}
}
