/*
 * Charges the value of each approved observed account in a batch to that account, one financial
 * transaction per row. process reads the batch date and number from the detail and loads the
 * matching rows through getObservableViewAccount. It then calls FinantialExecute for each row's
 * debit account and value. FinantialExecute loads the account and takes subsystem, transaction and
 * version from the event configured for the account's subsystem under the
 * recovery-observable-charge process type. It posts a one-item request built from the detail.
 */
package com.torravio.view.observable;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.util.List;

public class RecoveryObservableCharge extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        process(pDetail);

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }

    private void process(Detail pDetail) throws Exception {
        String lotedate = (String) pDetail.findFieldByName("FECHALOTE").getValue();
        String number = (String) pDetail.findFieldByName("NUMEROLOTE").getValue();
        // NUMEROLOTE arrives as text and is parsed here, so a non-numeric value raises
        // NumberFormatException before any query runs.
        Integer lotenumber = Integer.valueOf(number);
        List<Tobservableviewaccount> lista = getObservableViewAccount(lotedate, lotenumber);
        // A null list means nothing is charged. Otherwise rows are posted in list order, and an
        // exception on one row stops the rows after it.
        if (lista != null) {
            for (Tobservableviewaccount t : lista) {
                FinantialExecute(t.getPk().getCcuenta_debito(), pDetail, t.getValor());
            }
        }

    }

    private void FinantialExecute(String pAccount, Detail pDetail, BigDecimal pValue) throws Exception {
        // The key picks the current record of the account (default expiry timestamp) in the
        // detail's company.
        TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        Taccount account = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        if (account == null) {
            // A missing account aborts the whole batch with GEN001, carrying the account number.
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE ", new Object[] { pAccount });
        }
        FinancialRequest freq = null;
        freq = pDetail.toFinancialRequest();
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                account.getCsubsistema(), ProcessTypes.RECOVERY_OBSERVABLE_CHARGE.getProcess(),
                account.getPk().getCpersona_compania());
        // The request built from the detail keeps its other data, but these three values are
        // replaced with the configured event's values.
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setVersion(event.getVersiontransaccion());

        // The single item carries item code 1, the detail's company, the account, the row's value
        // and the account's own currency.
        ItemRequest itemreq = new ItemRequest(Integer.valueOf(1), pDetail.getCompany(), pAccount, Integer.valueOf(0),
                pValue, account.getCmoneda());

        freq.addItem(itemreq);

        // The request goes to FinancialTransaction with the current transaction and balance data.
        // The constructed object itself is not kept.
        new FinancialTransaction(freq, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());

    }

    private List<Tobservableviewaccount> getObservableViewAccount(String pFechaLote, Integer pNumeroLote)
            throws Exception {

        // Only rows of the given batch date and number whose estatusobservacion is 'APR' are
        // charged.
        final String HQL_OBSERVABLE = " from com.torravio.hb.persistence.acco.view.Tobservableviewaccount  "
                + "where fechalote=:fechalote  and numerolote=:numerolote and estatusobservacion='APR' ";

        List<Tobservableviewaccount> observados = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_OBSERVABLE);
        utilHB.setString("fechalote", pFechaLote);
        utilHB.setInteger("numerolote", pNumeroLote);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        observados = utilHB.getList(false);

        return observados;

    }

}
