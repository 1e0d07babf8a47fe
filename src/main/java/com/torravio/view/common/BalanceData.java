package com.torravio.view.common;

import com.torravio.balance.helper.BalanceList;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The credit-view balances (Tbalanceviewcredit) of a transaction: read once an account, updated
 * in memory, and written together when the transaction registers them.
 */
public class BalanceData {

    private final Map<String, BalanceList<Tbalanceviewcredit>> balances = new HashMap<String, BalanceList<Tbalanceviewcredit>>();

    private final List<Tbalanceviewcredit> updated = new ArrayList<Tbalanceviewcredit>();

    /** The current credit-view balances of an account, read the first time; null when it has none. */
    public BalanceList<Tbalanceviewcredit> getTbalanceviewcredit(String pAccount, Integer pCompany) throws Exception {
        String key = pCompany + "|" + pAccount;
        if (!balances.containsKey(key)) {
            balances.put(key, ViewHelper.getInstance().getTbalanceviewcredit(pCompany, pAccount));
        }
        return balances.get(key);
    }

    /**
     * Keeps a balance to be written, valid until the given accounting date, in the partition of
     * that date.
     */
    public void updateReferenceBalance(Tbalanceviewcredit pTbalanceviewcredit, Date pDateTo) throws Exception {
        pTbalanceviewcredit.getPk().setFcontablehasta(pDateTo);
        pTbalanceviewcredit.getPk().setParticion(FormatDates.formatFPartition(pDateTo));
        if (!updated.contains(pTbalanceviewcredit)) {
            updated.add(pTbalanceviewcredit);
        }
    }

    /** Writes the balances kept, in the order they were kept, and forgets them. */
    public void registerpersistently() throws Exception {
        for (Tbalanceviewcredit tbalanceviewcredit : updated) {
            Helper.saveOrUpdate(tbalanceviewcredit);
        }
        updated.clear();
    }
}
