package com.torravio.view.query.balance;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.InterestTypes;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What settles a balance of an account at a future date: the balance of its category and of each
 * interest and commission category of the same kind (InterestTypes named after the BalanceTypes,
 * e.g. INTEREST_OCCASIONAL_OVERDRAFT for OCCASIONAL_OVERDRAFT), the interest ones with their daily
 * provision carried up to the date.
 */
public class GetBalanceLiquidation {

    /**
     * Amounts by category, read from the account's balances at the accounting date. A category of
     * which the account has no balance row is not in the map.
     */
    public Map<String, BigDecimal> getBalanceLiquidation(Taccount pTaccount, Date pDateto, String pCategory,
            Date pAccountingdate) throws Exception {
        Map<String, BigDecimal> values = new HashMap<String, BigDecimal>();
        AccountBalances balances = new AccountBalances(pTaccount, pAccountingdate);
        String kind = null;
        for (BalanceTypes type : BalanceTypes.values()) {
            if (pCategory.equals(type.getCategory())) {
                kind = type.name();
            }
        }
        for (Tbalance tbalance : balances.getTbalances()) {
            String category = tbalance.getPk().getCategoria();
            BigDecimal amount = null;
            if (category.equals(pCategory)) {
                amount = tbalance.getSaldomonedacuenta();
            } else if (kind != null && isInterestOf(category, kind)) {
                amount = BalanceHelper.getProvisionBalance(tbalance, pDateto, false);
            }
            if (amount != null) {
                values.put(category, values.containsKey(category) ? values.get(category).add(amount) : amount);
            }
        }
        return values;
    }

    private static boolean isInterestOf(String pCategory, String pKind) throws Exception {
        for (InterestTypes type : InterestTypes.values()) {
            if (type.name().endsWith("_" + pKind) && pCategory.equals(type.getCategory())) {
                return true;
            }
        }
        return false;
    }
}
