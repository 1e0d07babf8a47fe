/*
 * Sets an account's process-date overdraft flag to "1" or "0", depending on whether its overdraw
 * balance on the accounting date is positive.
 */
package com.torravio.view.acco;

import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;

import java.math.BigDecimal;
import java.sql.Date;

public class RecordOverdraft {

    public void process(Tprocessdateaccount pTprocessdateaccount, Taccount pTaccount, Date pAccountingDate)
            throws Exception {
        Boolean process = false;

        // Recomputes when there is no record, no last-movement date, or the accounting date is not
        // after it. After the last movement it recomputes only while the flag is null or "0", so a
        // "1" stays.
        if (pTprocessdateaccount != null && pTprocessdateaccount.getFultimomovimiento() != null
                && pAccountingDate.compareTo(pTprocessdateaccount.getFultimomovimiento()) > 0) {
            if (pTprocessdateaccount.getRegistrasobregiro() == null) {
                process = true;
            } else if (pTprocessdateaccount.getRegistrasobregiro().compareTo("0") == 0) {
                process = true;
            }
        } else {
            process = true;
        }

        // Without a record nothing is written, even when process is true.
        if (process)
            if (pTprocessdateaccount != null) {
                if (checkOverdraft(pTaccount, pAccountingDate)) {
                    pTprocessdateaccount.setRegistrasobregiro("1");
                } else {
                    pTprocessdateaccount.setRegistrasobregiro("0");
                }
            }
    }

    public boolean checkOverdraft(Taccount pTaccount, Date pAccountingDate) throws Exception {
        AccountBalances accountbalances = new AccountBalances(pTaccount, pAccountingDate);

        if (accountbalances == null)
            return false;

        // A null overdraw counts as zero, so it is not an overdraft.
        BigDecimal balance = accountbalances.getOverdraw() == null ? Constant.BD_ZERO : accountbalances
                .getOverdraw();

        if (balance.compareTo(Constant.BD_ZERO) > 0)
            return true;

        return false;
    }

}
