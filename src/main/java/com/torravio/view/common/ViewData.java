package com.torravio.view.common;

import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.view.receive.helper.ReceiveHelper;

import java.util.List;

/**
 * The view subsystem's data of a transaction: the credit-view balances it reads and writes, and
 * the receivables of its accounts.
 */
public class ViewData {

    private final BalanceData balanceData = new BalanceData();

    /**
     * The credit-view balances of this transaction, the same for every call, so what one part of
     * the transaction updates the next one reads.
     */
    public BalanceData getBalanceData() {
        return balanceData;
    }

    /**
     * The current receivables of the account with an amount pending, expired or not, by priority;
     * null when it has none.
     */
    public List<Treceiveaccount> getTreceiveaccounts(Taccount pTaccount) throws Exception {
        return new ReceiveHelper().getRecoveryReceive(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());
    }
}
