// Stand-in for the platform's balance arithmetic of provisions.
package com.torravio.balance.helper;

import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.hb.persistence.fin.Tbalance;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public final class BalanceHelper {

    public BalanceHelper() {
    }

    /**
     * The balance rows of an account whose accounting period, from FCONTABLEDESDE to
     * FCONTABLEHASTA, meets the days from pDateFrom to pDateTo, by the start of their periods;
     * null when there is none.
     */
    @SuppressWarnings("unchecked")
    public BalanceList<Tbalance> getBalanceBetweenDates(Integer pCompany, String pAccount, Date pDateTo, Date pDateFrom) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tbalance t where t.pk.cpersona_compania = :company"
                + " and t.pk.ccuenta = :account and t.fcontabledesde <= :dateto and t.fcontablehasta >= :datefrom"
                + " order by t.fcontabledesde, t.pk.categoria, t.pk.cgrupobalance");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("dateto", pDateTo);
        utilHB.setDate("datefrom", pDateFrom);
        java.util.List<Tbalance> rows = utilHB.getList(false);
        return rows.isEmpty() ? null : new BalanceList<Tbalance>(rows);
    }

    /** The balance rows of an account whose accounting period holds the date; null when there is none. */
    public BalanceList<Tbalance> getBalance(Integer pCompany, String pAccount, Date pDate) {
        return getBalanceBetweenDates(pCompany, pAccount, pDate, pDate);
    }

    /** The interest of pDays days of a daily interest compounded at the daily rate. */
    public static BigDecimal capitalizedInterest(BigDecimal pDailyRate, int pDays, BigDecimal pInterest) {
        if (pDailyRate.signum() == 0) {
            return pInterest.multiply(new BigDecimal(pDays));
        }
        BigDecimal growth = BigDecimal.ONE.add(pDailyRate).pow(pDays).subtract(BigDecimal.ONE);
        return pInterest.multiply(growth).divide(pDailyRate, 6, RoundingMode.HALF_UP);
    }

    /**
     * The provision of an interest balance at a date: its balance and adjustment, less what was
     * discharged, plus the daily provision of the days since its accounting date when pToday
     * is false.
     */
    public static BigDecimal getProvisionBalance(Tbalance pTbalance, Date pDate, boolean pToday) {
        BigDecimal balance = value(pTbalance.getSaldomonedacuenta()).add(value(pTbalance.getAjusteinteres()))
                .subtract(value(pTbalance.getMontodescargaprovision()));
        if (!pToday && pTbalance.getFcontabledesde() != null && pTbalance.getProvisiondia() != null) {
            int days = new Dates(pDate).substract(new Dates(pTbalance.getFcontabledesde()));
            balance = balance.add(pTbalance.getProvisiondia().multiply(new BigDecimal(Math.max(days, 0))));
        }
        return balance;
    }

    private static BigDecimal value(BigDecimal pValue) {
        return pValue == null ? Constant.BD_ZERO : pValue;
    }
}
