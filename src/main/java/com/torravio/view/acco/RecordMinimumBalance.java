/*
 * Reports whether an account's accountant balance on the accounting date is below the minimum set
 * for its product group, product, currency, banking type, subsystem and company.
 */
package com.torravio.view.acco;

import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;

public class RecordMinimumBalance {

    public boolean process(Taccount pAccount, Date pAccountingDate) throws Exception {
        BigDecimal minValue = ViewHelper.getInstance().minimunBalance(pAccount.getCgrupoproducto(), pAccount.getCproducto(),
                pAccount.getCmoneda(), pAccount.getCtipobanca(), pAccount.getCsubsistema(),
                pAccount.getPk().getCpersona_compania());
        // With no configured minimum the account is never flagged.
        if (minValue == null) {
            return false;
        }

        AccountBalances accountbalances = new AccountBalances(pAccount, pAccountingDate);
        BigDecimal balance = accountbalances.getAccountant();
        // Strictly below: with minimum 100, a balance of 100 gives false and 99.99 gives true.
        if (balance.compareTo(minValue) < 0) {
            return true;
        }
        return false;
    }
}
