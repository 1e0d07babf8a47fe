/*
 * Turns a close request into items that move out every balance of the account. The request's items
 * are cleared and it is pointed back at the originating transaction. Then, for each balance row,
 * an item is added using the item definition for that row's category, group and account status.
 * fillAccount must run first because addItemRequest reads taccount. financialrequest is set in
 * executeNormal and read by addItemRequest.
 */
package com.torravio.view.command.transaction;

import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.List;

public class AccountClose implements BeginTransactionCommand {
    /**
     * Chosen by fillAccount and used by addItemRequest for company, account number and currency.
     */
    private Taccount taccount;

    private FinancialRequest financialrequest;
    @Override
    public void executeNormal(Voucher pVoucher) throws Exception {
        fillAccount(pVoucher);
        financialrequest=pVoucher.getFinancialRequest();
        
        // Clearing happens after fillAccount, which may read these same request items when the
        // voucher has none.
        financialrequest.getItems().clear();
        
        // Subsystem, code and version are switched before the Transaction is built, so item
        // definitions are looked up in the originating transaction.
        financialrequest.setSubsystem(financialrequest.getOrigintransactionsubsystem());
        financialrequest.setTransaction(financialrequest.getOrigintransactioncode());
        financialrequest.setVersion(financialrequest.getOrigintransactionversion());
        
        Integer sequencemovement=0;
        if (TransactionHelper.getTransactionData().getFinancialTransaction()!=null)
            sequencemovement=TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse().getSequencemovement();
        financialrequest.setSequencemovement(sequencemovement);       
        
        // Balances are read as of the default expiry date.
        AccountBalances accobal=new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
        Transaction transaction = new Transaction(financialrequest.getSubsystem(),
                financialrequest.getTransaction(), financialrequest
                        .getVersion());

        BalanceList<Tbalance> lbalances=accobal.getTbalances();
        Titemdefinition titemdefinition;
        for(Tbalance tbalance:lbalances){
	        try {
	            titemdefinition = transaction.getTitemdefinition(tbalance.getPk().getCategoria(), 
	            		tbalance.getPk().getCgrupobalance(),tbalance.getCestatuscuenta());
	
	            BigDecimal balance=BigDecimal.ZERO;
	            // For category type "ACC" the amount is the specific provision value at the
	            // request's accounting date; every other row uses its account-currency balance.
	            if (tbalance.getCtiposaldocategoria().compareTo("ACC")==0){
	            	balance=accobal.getSpecificProvisionValue(tbalance.getPk().getCategoria(),tbalance.getPk().getCgrupobalance(), financialrequest.getAccountingDate(), false);
	            }
	            else
	            	balance=tbalance.getSaldomonedacuenta();

                addItemRequest(titemdefinition, balance);
            } catch (TorravioException f) {
                // A TorravioException with code FIN032 skips only that balance row; any other code
                // aborts the whole close.
                if (f.getCode().compareTo("FIN032")==0)
                	continue;
                else
                	throw f;
            }
        }
        // Provision calculation is switched off once all close items are built.
        this.financialrequest.setCalculateprovision(false);
    }

	@Override
	public void executeReverse(Voucher pVoucher) throws Exception {

		
	}
    private void fillAccount(Voucher pVoucher) throws Exception {
        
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
                if (this.taccount!=null && this.taccount.getCsubsistema()!=null 
                		&& this.taccount.getCsubsistema().compareTo("04")==0)
                    break;
            }
        }
    }
    /**
     * Builds one item on the account's company and number, with BD_SUBACCOUNT, the given amount
     * and the account's currency, and appends it to the shared request.
     */
    private void addItemRequest(Titemdefinition pItem,BigDecimal pAmount) throws Exception{
        ItemRequest itemrequest= new ItemRequest(pItem.getPk().getRubro(),
                taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta(),
                Constant.BD_SUBACCOUNT,
                pAmount,
                taccount.getCmoneda());
        this.financialrequest.addItem(itemrequest);
    }

}
