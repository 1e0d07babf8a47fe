/*
 * Settles an open receivable tied to a check. It finds the current receivable that still has a
 * pending amount for the request's account, company and check number. When PAGO is positive, it
 * posts that receivable's maturity transaction for the whole pending amount and then expires the
 * row. Before posting, it replaces the thread-local transaction and balance holders with new ones
 * and passes the same holders to the FinancialTransaction.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class RecoverReceivableAccountFromSP extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    private static final String HQL_RECEIVABLE_ACC = "from com.torravio.hb.persistence.acco.receive.Treceiveaccount a "
            + "where a.pk.ccuenta=:ccuenta and a.pk.cpersona_compania=:cpersona_compania and a.numerodocumento=:cheque and a.pk.fhasta=:fhasta "
            + "and a.montopendiente > 0";

    /**
     * Kept so getReceiveAccount can read the company and the CHEQUE field of the current request.
     */
    private Detail detail;

    private String account = null;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        detail = pDetail;
        account = BeanManager.convertObject(pDetail.findFieldByName("CUENTA").getValue(), String.class);
        BigDecimal payment = BeanManager.convertObject(pDetail.findFieldByName("PAGO").getValue(), BigDecimal.class);

        // Looked up before the amount is checked; a null result is only an error when PAGO is
        // positive.
        Treceiveaccount receiveAcc = getReceiveAccount();

        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        FinancialRequest financialRequest = pDetail.toFinancialRequest();

        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        BigDecimal balance = payment;

        // PAGO only decides whether to post at all; zero or a negative amount returns without
        // posting or expiring anything.
        if (balance.compareTo(BigDecimal.ZERO) > 0) {
            if (receiveAcc == null) {
                throw new Exception("RECEIVABLE ACCOUNT NOT FOUND FOR ACCOUNT " + account + " AND CHECK "
                        + detail.findFieldByName("CHEQUE").getStringValue());
            }
            financialRequest.setCalculateprovision(false);
            financialRequest.setSubsystem(receiveAcc.getCsubsistema_vencimiento());
            financialRequest.setTransaction(receiveAcc.getCtransaccion_vencimiento());
            financialRequest.setVersion(receiveAcc.getVersiontransaccion_vencimiento());
            // The item amount is the receivable's pending amount, not PAGO; with PAGO of 50 and
            // 120 pending, 120 is posted. The subaccount is 0 and the item code is
            // rubro_vencimiento.
            ItemRequest ireq = new ItemRequest(receiveAcc.getRubro_vencimiento(), receiveAcc.getPk()
                    .getCpersona_compania(), receiveAcc.getPk().getCcuenta(), 0,
                    receiveAcc.getMontopendiente(), receiveAcc.getCmoneda());
            financialRequest.addItem(ireq);
            new FinancialTransaction(financialRequest, transactionData, balanceData);
            // Expiring comes after the transaction is constructed, so an exception while posting
            // leaves the receivable current.
            Helper.expire(receiveAcc);
        }

        return pDetail;
    }

    /**
     * Returns the current receivable with montopendiente above zero; validity end is bound as
     * DEFAULT_EXPIRY_DATE and the query runs read-only.
     */
    private Treceiveaccount getReceiveAccount() throws Exception {
        Integer cia = detail.getCompany();

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_RECEIVABLE_ACC);
        utilHB.setString("ccuenta", account);
        utilHB.setInteger("cpersona_compania", cia);
        utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setString("cheque", detail.findFieldByName("CHEQUE").getStringValue());
        utilHB.setReadonly(true);

        return (Treceiveaccount) utilHB.getObject();
    }

    /**
     * Installs a new, empty TransactionData and BalanceData in the thread-local helpers.
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
