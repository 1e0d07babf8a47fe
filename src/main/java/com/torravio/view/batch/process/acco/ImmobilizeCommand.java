/*
 * Moves an active account to the immobilized status its product defines. It goes through the item
 * definitions of the transaction configured for the subsystem's IMMOBILIZE event. For each
 * definition flagged active with a non-negative balance, it adds a pair of items: one on the item
 * in the current status and one on its paired item in the immobilized status. Only when at least
 * one item was added does it post the transaction, change the account status, clear the status
 * reason and store the accounting date as the immobilization date. It runs either from the batch
 * map with the shared transaction data, or for one account number with fresh transaction and
 * balance data that are cleaned afterwards.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ImmobilizeCommand implements ProcessorAccountBatchCommand
{
    /**
     * Set by either execute method before process runs; process and addItem read it instead of
     * receiving it as an argument.
     */
    private Taccount taccount;

    /**
     * Set in process before the item loop, because addItem reads the immobilized status from it.
     */
    private Tviewproduct tviewProduct;

    /**
     * Loaded only when there are items to post; process reads its immobilization date and then
     * writes it back.
     */
    private Tprocessdateaccount tprocessdateaccount;

    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception
    {
        // A missing action means immobilization is not scheduled for this account, so nothing is
        // looked up.
        BatchActionBean action = mProcess.get(ProcessTypes.IMMOBILIZE.getProcess());
        if (action == null)
        {
            return;
        }
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.IMMOBILIZE.getProcess());
        BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();
        taccount =
                TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
        // Only accounts currently ACTIVE are processed; any other status leaves the account
        // unchanged.
        if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0)
        {
            process(pGeneralRequest);
        }
    }

    private void process(GeneralRequest pGeneralRequest) throws Exception
    {
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
        // Balances are read as of the default expiry date, the same date the other batch steps use
        // for current rows.
        AccountBalances accobal = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
        BalanceList<Tbalance> lbalances = accobal.getTbalances();
        tviewProduct = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(),
                                                                taccount.getCsubsistema(),
                                                                taccount.getCgrupoproducto(), taccount.getCproducto());
        // The event for the account's subsystem, the IMMOBILIZE process code and the company gives
        // the transaction code, subsystem and version to post.
        Tsubsystemtransactionevent event =
                FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),
                                                                            ProcessTypes.IMMOBILIZE.getProcess(),
                                                                            taccount.getPk().getCpersona_compania());
        Transaction transaction =
                new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
                                event.getVersiontransaccion());
        List<Titemdefinition> itesms = transaction.getTitemsdefinition();
        for (Titemdefinition titemdefinition : itesms)
        {
            // With a null balance list no item is added in the loop, so the posting block below is
            // skipped.
            if (lbalances != null)
            {
                if (titemdefinition.getCestatuscuenta() != null)
                {
                    // Definitions with a null status or any status other than ACTIVE are skipped,
                    // so only balances of the active state are moved.
                    if (titemdefinition.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0)
                    {
                        // The balance is looked up by the item's category, two zero arguments, and
                        // the account's branch, office and currency.
                        BigDecimal balance =
                                lbalances.getAccountValue(titemdefinition.getCategoria(), Integer.valueOf(0),
                                                          Integer.valueOf(0), taccount.getCsucursal(),
                                                          taccount.getCoficina(), taccount.getCmoneda());
                        // Example: a balance of 0 still adds a pair of zero-amount items, while -5
                        // or a null balance adds nothing.
                        if (balance != null && balance.compareTo(Constant.BD_ZERO) >= 0)
                        {
                            addItem(financialRequest, balance, titemdefinition, taccount);
                        }
                    }
                }
            }
        }
        // With no items nothing is posted, and the account status and immobilization date stay as
        // they were.
        if (!financialRequest.getItems().isEmpty())
        {
            tprocessdateaccount =
                    TransactionHelper.getTransactionData().getTprocessdateaccount(taccount.getPk().getCcuenta(),
                                                                                  taccount.getPk()
                                                                                          .getCpersona_compania());
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            // When the stored immobilization date equals this request's accounting date, the
            // request is flagged to calculate provision before posting.
            if (tprocessdateaccount.getFinmovilizacion().compareTo(financialRequest.getAccountingDate()) == 0)
                financialRequest.setCalculateprovision(true);
            new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
                                     TransactionBalance.getBalanceData());
            // Runs after the posting, so an exception from the transaction stops before the status
            // change.
            taccount.setCestatuscuenta(tviewProduct.getCestatuscuenta_inmovilizacion());
            taccount.setCmotivoestatuscuenta(null);
            Helper.saveOrUpdate(taccount);
            // Storing the accounting date makes a later run on the same accounting date satisfy
            // the provision check above.
            tprocessdateaccount.setFinmovilizacion(financialRequest.getAccountingDate());
            Helper.saveOrUpdate(tprocessdateaccount);
        }
    }

    // Moves the balance from the active status item to its paired item in the immobilized status
    private void addItem(FinancialRequest pFinancialRequest, BigDecimal pAmount, Titemdefinition pTitemdefinition,
                         Taccount pTaccount) throws Exception
    {
        // The first item keeps the definition's own item code and the account's current status,
        // which is ACTIVE given the callers' checks.
        ItemRequest item =
                new ItemRequest(pTitemdefinition.getPk().getRubro(), pTaccount.getPk().getCpersona_compania(),
                                pTaccount.getPk().getCcuenta(), Integer.valueOf(0), pAmount, pTaccount.getCmoneda());
        item.setAccountstatus(pTaccount.getCestatuscuenta());
        pFinancialRequest.addItem(item);
        
        // The second item takes the paired item code with the same amount, so both sides of the
        // move carry equal values.
        ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getRubro_par(), pTaccount.getPk().getCpersona_compania(),pTaccount.getPk().getCcuenta(),
				Integer.valueOf(0), pAmount, pTaccount.getCmoneda());				
		itemdeb.setAccountstatus(tviewProduct.getCestatuscuenta_inmovilizacion());
		pFinancialRequest.addItem(itemdeb);
    }

	/**
	 * Handles one account number outside the batch map; it needs no action entry, only an ACTIVE
	 * account.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
		
		// Fresh data are installed on TransactionHelper and TransactionBalance first, so the
		// lookups in process and the posting use this call's data.
		TransactionData transactionData = new TransactionData();
	    BalanceData balanceData = new BalanceData();
	        
	    TransactionHelper.setTransactionData(transactionData);
	    TransactionBalance.setBalanceData(balanceData);
		try {

		// The account is loaded by number and by the request's company, rather than from the
		// transaction data as in the batch path.
		taccount = GeneralHelper.getInstance().getTaccount(account, pGeneralRequest.getCompany());
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0)
        {
            process(pGeneralRequest);
        }
		
		} finally {
		// Cleaning in finally clears the installed data after both success and failure.
		TransactionHelper.getTransactionData().clean();
        TransactionBalance.getBalanceData().clean();
		}
	}
}
