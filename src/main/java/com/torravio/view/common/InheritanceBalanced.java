package com.torravio.view.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;

/**
 * Herencia de saldos: when an account changes status, each of its balances passes to the new
 * status through the transaction of the process's event: its item takes the balance out under
 * the status it has, and the paired item puts it back under the new one.
 */
public class InheritanceBalanced {

    /**
     * Posts the inheritance of the account's balances on the request (within pTransaction when one
     * runs, else in a transaction of its own) and leaves in the request the sequence of its last
     * movement. A balance without an item of its category in the event's transaction is passed
     * over.
     */
    public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, String pStatus, String pProcess,
            FinancialTransaction pTransaction) throws Exception {
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                pTaccount.getCsubsistema(), pProcess, pTaccount.getPk().getCpersona_compania());
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());
        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
                event.getVersiontransaccion());
        AccountBalances balances = new AccountBalances(pTaccount, ApplicationDates.getDefaultExpiryDate());
        for (Tbalance tbalance : balances.getTbalances()) {
            if (tbalance.getSaldomonedacuenta() == null || tbalance.getSaldomonedacuenta().signum() == 0) {
                continue;
            }
            try {
                Titemdefinition out = transaction.getTitemdefinition(tbalance.getPk().getCategoria(),
                        tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
                addItem(pFinancialRequest, pTaccount, tbalance, out.getPk().getRubro(), tbalance.getCestatuscuenta());
                addItem(pFinancialRequest, pTaccount, tbalance, out.getRubro_par(), pStatus);
            } catch (TorravioException e) {
                if (e.getCode().compareTo("FIN032") != 0) {
                    throw e;
                }
            }
        }
        FinancialTransaction posting = pTransaction;
        if (posting == null) {
            posting = new FinancialTransaction(pFinancialRequest);
        } else {
            posting.processTransaction(pFinancialRequest);
        }
        pFinancialRequest.setSequencemovement(posting.getFinancialResponse().getSequencemovement());
    }

    private void addItem(FinancialRequest pFinancialRequest, Taccount pTaccount, Tbalance pTbalance, Integer pCode,
            String pStatus) {
        ItemRequest item = new ItemRequest(pCode, pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(),
                pTbalance.getPk().getSubcuenta(), pTbalance.getSaldomonedacuenta(), pTaccount.getCmoneda());
        item.setAccountstatus(pStatus);
        pFinancialRequest.addItem(item);
    }
}
