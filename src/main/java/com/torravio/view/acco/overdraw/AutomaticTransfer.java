package com.torravio.view.acco.overdraw;

import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.acco.view.Torderviewfounds;

import java.math.BigDecimal;

/**
 * Covers what a debit leaves pending with the account's funds for automatic transfer (its balance
 * of the order's category), posted by the order's transaction.
 */
public class AutomaticTransfer {

    public void generateAuthomatictransfer(Torderviewfounds pTorderviewfounds, Funds pFunds) throws Exception {
        BigDecimal balance = pFunds.accountBalances.getSpecificbalance(pTorderviewfounds.getPk().getCategoria());
        if (balance == null || balance.compareTo(Constant.BD_ZERO) <= 0)
            return;
        BigDecimal ammount = balance.min(pFunds.pendingammount);
        pFunds.pendingammount = pFunds.pendingammount.subtract(ammount);
        pFunds.generateAutomatictransaction(pTorderviewfounds.getCsubsistema(), pTorderviewfounds.getCtransaccion(),
                pTorderviewfounds.getVersiontransaccion(), ammount, null, pTorderviewfounds.getCestatuscuenta(), null);
    }
}
