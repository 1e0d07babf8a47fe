// Stand-in for the platform's balance cache of a transaction: reads the balance rows of accounts.
package com.torravio.balance.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;

import java.util.Date;

@SuppressWarnings("unchecked")
public class BalanceData {

    /**
     * The balance rows of an account at an accounting date: the current rows for the default
     * expiry date, else the rows whose accounting period holds the date.
     */
    public BalanceList<Tbalance> getAccountBalance(Integer pCompany, String pAccount, Date pDate) throws Exception {
        boolean current = pDate == null || !pDate.before(ApplicationDates.getDefaultExpiryDate());
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tbalance t where t.pk.cpersona_compania = :company"
                + " and t.pk.ccuenta = :account and "
                + (current ? "t.pk.fhasta = :date" : "t.fcontabledesde <= :date and t.fcontablehasta > :date")
                + " order by t.pk.categoria, t.pk.cgrupobalance");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        if (current) {
            utilHB.setTimestamp("date", ApplicationDates.getDefaultExpiryTimestamp());
        } else {
            utilHB.setDate("date", pDate);
        }
        BalanceList<Tbalance> balances = new BalanceList<Tbalance>();
        balances.addAll((java.util.List<Tbalance>) utilHB.getList(false));
        return balances;
    }

    /** The value-date balance rows of an account, by the start of their value periods. */
    public BalanceListValueDate<Tvaluedatebalance> getValueDateBalance(Integer pCompany, String pAccount, Date pDate) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tvaluedatebalance t where t.pk.cpersona_compania = :company"
                + " and t.pk.ccuenta = :account order by t.fvalordesde");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        BalanceListValueDate<Tvaluedatebalance> balances = new BalanceListValueDate<Tvaluedatebalance>();
        balances.addAll((java.util.List<Tvaluedatebalance>) utilHB.getList(false));
        return balances;
    }

    /** Forgets what this cache read, so the next read sees the database. */
    public void clean() {
    }
}
