/*
 * When the EXPIRE_RECEIVE_ACCOUNT action is present, builds one financial request from the detail
 * and scrolls forward through the account's receivables due in the current accounting window with
 * a pending amount. For each one it posts a financial transaction for the pending amount, using
 * the receivable's own maturity subsystem, transaction, version and item, and then expires the
 * record. The request sits in a field and is reused for every receivable, with its items cleared
 * each time. The scroll is closed in a finally block whether the loop ends normally or by an
 * exception.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.view.common.ProcessTypes;

import java.util.Map;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 *
 * Caducar las cuentas por cobrar como parte del cierre contable
 * 
 */
public class ExpireReceiveAccountCommand implements ProcessorAccountBatchCommand {
    /**
     * Built once per execute call and then overwritten for each receivable: subsystem,
     * transaction, version and items are reset in processTransaction before each posting.
     */
    private FinancialRequest financialRequest;

    /**
     * Selects current rows, with key end date and partition both taken from the default expiry
     * date, for the batch account and company. It keeps only a positive pending amount and a due
     * date in the half-open range from the accounting date up to the next accounting date.
     * Example: with accounting date the 10th and next the 11th, a receivable due on the 10th is
     * selected and one due on the 11th waits for the next run.
     */
    private static final String HQL_EXPIRE = " from com.torravio.hb.persistence.acco.receive.Treceiveaccount acco " +
                                             " where acco.pk.ccuenta = :account " +
                                             " and acco.pk.fhasta = :expiredate " +
                                             " and acco.pk.fparticion = :expirepartition " +
                                             " and acco.pk.cpersona_compania = :company " +
                                             " and acco.fvencimiento  >=  :datefrom " + " " +
                                             " and acco.fvencimiento  <  :dateto " +
                                             " and acco.montopendiente > 0 ";

    public void execute(GeneralRequest pGeneralRequest,
    Map<String, BatchActionBean> mProcess) throws Exception {
        // Declared outside the try so the finally block can close it; it stays null if the query
        // throws before returning.
        ScrollableResults rSet = null;

        BatchActionBean action = mProcess.get(ProcessTypes.EXPIRE_RECEIVE_ACCOUNT.getProcess());

        // Without the action the request is left untouched, because the _BATCHACTION field is only
        // set after this check.
        if (action == null) {
            return;
        }

        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.EXPIRE_RECEIVE_ACCOUNT.getProcess());
        financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();

        try {
            rSet = getReceiveAccounts(((Detail) pGeneralRequest).getBatchrequest());

            while (rSet.next()) {
                // The HQL has no select clause and names one entity, so column 0 of each row is
                // the receivable itself.
                Treceiveaccount treceiveaccount = (Treceiveaccount) rSet.get(0);

                // Posting comes before expiry, so an exception from the transaction stops the loop
                // before this receivable is expired.
                processTransaction(treceiveaccount, TransactionHelper.getTransactionData(),
                                   TransactionBalance.getBalanceData());
                Helper.expire(treceiveaccount);
            }
        } finally {
            // Closing releases the open cursor even when posting or expiry throws.
            if (rSet != null) {
                rSet.close();
            }
        }
    }

    /**
     * Builds a single item from the receivable's maturity item, company, account and currency,
     * with the pending amount as the value and zero as the fourth argument.
     */
    private void processTransaction(Treceiveaccount pTreceiveaccount, TransactionData pTransactionData,
    BalanceData pBalanceData) throws Exception {
        financialRequest.setSubsystem(pTreceiveaccount.getCsubsistema_vencimiento());
        financialRequest.setTransaction(pTreceiveaccount.getCtransaccion_vencimiento());

        financialRequest.setVersion(pTreceiveaccount.getVersiontransaccion_vencimiento());

        ItemRequest ireq = new ItemRequest(pTreceiveaccount.getRubro_vencimiento(),
                                           pTreceiveaccount.getPk().getCpersona_compania(),
                                           pTreceiveaccount.getPk().getCcuenta(), Integer.valueOf(0),
                                           pTreceiveaccount.getMontopendiente(), pTreceiveaccount.getCmoneda());
        // Clearing removes the previous receivable's item, so each posting carries exactly the one
        // item added next.
        financialRequest.cleanItems();
        financialRequest.addItem(ireq);
        // The created transaction object is not kept; only the constructor call matters here.
        new FinancialTransaction(financialRequest, pTransactionData, pBalanceData);
    }

    /**
     * A forward-only scroll reads matching receivables one row at a time instead of loading them
     * all into a list.
     */
    private ScrollableResults getReceiveAccounts(BatchRequest pBatchRequest) throws Exception {
        try {
            UtilHB utilHB = new UtilHB();
            String account = pBatchRequest.getAccount();
            Integer company = pBatchRequest.getCompany();
            ScrollableResults rs = null;

            utilHB.setSentence(HQL_EXPIRE);
            utilHB.setString("account", account);
            utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
            // The partition string is derived from the same default expiry date as the end date
            // bound above, so both key parts refer to the same current rows.
            utilHB.setString("expirepartition",
                             FormatDates.formatFPartition(ApplicationDates.getDefaultExpiryDate()));
            utilHB.setInteger("company", company);
            utilHB.setDate("datefrom", pBatchRequest.getAccountingdate());
            utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
            utilHB.setReadonly(true);
            rs = utilHB.getScroll(ScrollMode.FORWARD_ONLY);

            return rs;
        } catch (Exception e) {
            throw e;
        }
    }

	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}
}
