/*
 * Computes and stores an account's running monthly average balances as of a given date, with all
 * the work done by the constructor. The constructor reads the day of the month and the month's
 * length, then monthAverage loads or creates the month's Taveragebalanceaccount row and reads
 * current balances through AccountBalances. It then updates four balance/average pairs through
 * calculateAverages and calculateAverage, and saves the row. Each average is adjusted by removing
 * the stored balance's share for the rest of the month and adding the new balance's share, so
 * repeated calls in one month refine the same row.
 */
package com.torravio.view.acco;

import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.TaveragebalanceaccountKey;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.common.ViewProperties;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Cálculo de promedios de las cuentas
 */
public class AverageBalances {
    private final Taccount taccount;

    /**
     * Shared with monthAverage, which may move it to the last day of the month, so the constructor
     * reads day of month and month length from it before calling monthAverage.
     */
    private final Dates dates;

    public AverageBalances(Taccount pTaccount, Date pDate) throws Exception {
        this.taccount = pTaccount;
        this.dates = new Dates(pDate, CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        int dayofmonth = this.dates.getField(Calendar.DAY_OF_MONTH);
        int monthdays = this.dates.getDaysOfMonth();

        this.monthAverage(pDate, dayofmonth, monthdays);
    }

    /**
     * pDaysofmonth is the day of pDate within its month, and monthdays is that month's length;
     * opendatedays stays 0 unless the opening-date rule below applies.
     */
    private void monthAverage(Date pDate, int pDaysofmonth, int monthdays) throws Exception {
        int opendatedays = 0;

        /**
         * El promedio es calculo solo a partir de la fecha de apertura de la
         * cuenta solo si el parametro asi se determina
         */
        String opening_averange = ViewProperties.getInstance().getValue("opening_averange");
        // The count runs inclusively from the opening date to the month's last day: an account
        // opened on the 20th of a 30-day month gives 11, so averages are divided by 11 instead of
        // 30. Opening in an earlier month gives more than monthdays, which resets it to 0 so the
        // whole month is used.
        if (opening_averange.compareTo("true") == 0 && this.taccount.getFapertura() != null) {
            this.dates.setLastDateOfMonth();
            opendatedays = this.substractDates(this.taccount.getFapertura(), this.dates.getDate());

            if (opendatedays > monthdays) { // la cuenta estuvo abierta todo el
                                            // mes
                opendatedays = 0; // se calculara sobre todos los dias
            }
        }

        // The year-month partition string is part of the row key, so there is one average row per
        // account, company and month.
        String yearmonth = FormatDates.formatFPartition(pDate);

        Taveragebalanceaccount taveragebalanceaccount = ViewHelper.getInstance().getTaveragebalanceaccount(
                this.taccount.getPk().getCcuenta(), this.taccount.getPk().getCpersona_compania(), yearmonth);

        if (taveragebalanceaccount == null) {
            taveragebalanceaccount = this.createTaveragebalanceaccount(yearmonth, pDate);
        }

        AccountBalances accountbalances = new AccountBalances(this.taccount, pDate);

        this.calculateAverages(accountbalances, taveragebalanceaccount, pDaysofmonth, monthdays, opendatedays);

        Helper.saveOrUpdate(taveragebalanceaccount.getClass().getName(), taveragebalanceaccount);
    }

    /**
     * Counts days from startDate to endDate, both included. Same year: the difference in day of
     * year plus one, so Jan 1 to Jan 31 gives 31. Across years: the first pass adds the days left
     * in the start year including the start day, and the last pass adds the end date's day of
     * year. Dec 31 to Jan 2 of the next year gives 1 + 2 = 3.
     */
    private int substractDates(Date startDate, Date endDate) {
        GregorianCalendar startGregorianCalendar = new GregorianCalendar();
        startGregorianCalendar.setTime(startDate);
        GregorianCalendar endGregorianCalendar = new GregorianCalendar();
        endGregorianCalendar.setTime(endDate);

        int days = 0;

        if (endGregorianCalendar.get(Calendar.YEAR) == startGregorianCalendar.get(Calendar.YEAR))
            days = endGregorianCalendar.get(Calendar.DAY_OF_YEAR) - startGregorianCalendar.get(Calendar.DAY_OF_YEAR)
                    + 1;
        else {
            int yearsRange = endGregorianCalendar.get(Calendar.YEAR) - startGregorianCalendar.get(Calendar.YEAR);
            for (int i = 0; i <= yearsRange; i++) {
                int daysByYears = startGregorianCalendar.isLeapYear(startGregorianCalendar.get(Calendar.YEAR)) ? 366
                        : 365;
                if (i == 0)
                    days = days + 1 + (daysByYears - startGregorianCalendar.get(Calendar.DAY_OF_YEAR));
                else if (i == yearsRange)
                    days = days + endGregorianCalendar.get(Calendar.DAY_OF_YEAR);
                else
                    days += daysByYears;
            }
        }
        return days;
    }

    /**
     * calcula todos los promedios
     */
    private void calculateAverages(AccountBalances accountbalances, Taveragebalanceaccount taveragebalanceaccount,
            Integer pDaysofmonth, Integer monthdays, Integer opendatedays) throws Exception {
        // A null balance leaves that pair untouched. Otherwise the stored balance is replaced by
        // the current one, so the next call in the same month subtracts exactly what this call
        // added.
        BigDecimal balance = accountbalances.getAccountant();
        BigDecimal averange;
        if (balance != null) {
            averange = this.calculateAverage(balance, taveragebalanceaccount.getSaldototal(),
                    taveragebalanceaccount.getPromediomensual(), pDaysofmonth, monthdays, opendatedays);
            taveragebalanceaccount.setSaldototal(balance);
            taveragebalanceaccount.setPromediomensual(averange);
        }

        balance = accountbalances.getEffective();
        if (balance != null) {
            averange = this.calculateAverage(balance, taveragebalanceaccount.getSaldoefectivo(),
                    taveragebalanceaccount.getPromedioefectivomensual(), pDaysofmonth, monthdays, opendatedays);
            taveragebalanceaccount.setSaldoefectivo(balance);
            taveragebalanceaccount.setPromedioefectivomensual(averange);
        }

        balance = accountbalances.getLocalretentions();
        if (balance != null) {
            averange = this.calculateAverage(balance, taveragebalanceaccount.getSaldochequeslocales(),
                    taveragebalanceaccount.getPromediochequeslocalesmensual(), pDaysofmonth, monthdays, opendatedays);
            taveragebalanceaccount.setSaldochequeslocales(balance);
            taveragebalanceaccount.setPromediochequeslocalesmensual(averange);
        }

        balance = accountbalances.getRemitretentions();
        if (balance != null) {
            averange = this.calculateAverage(balance, taveragebalanceaccount.getSaldochequesremesas(),
                    taveragebalanceaccount.getPromediochequesremesasmensual(), pDaysofmonth, monthdays, opendatedays);
            taveragebalanceaccount.setSaldochequesremesas(balance);
            taveragebalanceaccount.setPromediochequesremesasmensual(averange);
        }
        // TODO: Propiedades que faltan implementar para los promedios
        // Promediousofondos
    }

    /**
     * days is the span from pDay to month end, inclusive. The result is (oldAverage × monthDays −
     * oldBalance × days + newBalance × days) / monthDays, rounded half-down to 6 places. With 30
     * days on day 11, days = 20; an old average of 100, an old balance of 100 and a new balance of
     * 130 give (3000 − 2000 + 2600) / 30 = 120. Null inputs count as zero.
     */
    public BigDecimal calculateAverage(BigDecimal pNewBalance, BigDecimal pOldBalance, BigDecimal pOldAverange,
            int pDay, int pMonthDays, int pOpenDate) throws Exception {
        BigDecimal v_newBalance = Constant.BD_ZERO;
        BigDecimal v_oldBalance = Constant.BD_ZERO;
        BigDecimal v_newAverange = Constant.BD_ZERO;
        BigDecimal v_oldAverange = Constant.BD_ZERO;
        int days = pMonthDays - pDay + 1;

        if (pNewBalance != null) {
            v_newBalance = pNewBalance.multiply(new BigDecimal((days)));
        }

        if (pOldBalance != null) {
            v_oldBalance = pOldBalance.multiply(new BigDecimal((days)));
        }

        // A positive open-day count replaces the month length only for scaling the old average and
        // for the divisor; days was already taken from the real month length.
        if (pOpenDate > 0) {
            pMonthDays = pOpenDate;
        }

        if (pOldAverange != null) {
            v_oldAverange = pOldAverange.multiply(new BigDecimal(pMonthDays));
        }
        v_newAverange = v_oldAverange.subtract(v_oldBalance).add(v_newBalance);

        FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());

        return v_newAverange.divide((new BigDecimal(pMonthDays)), 6, BigDecimal.ROUND_HALF_DOWN);

    }

    /**
     * Starting every balance and average at zero means the first call of a month gives newBalance
     * × days / monthDays. A balance of 300 on day 11 of 30 gives 300 × 20 / 30 = 200.
     */
    private Taveragebalanceaccount createTaveragebalanceaccount(String pYearMonth, Date pDate) throws Exception {
        TaveragebalanceaccountKey key = new TaveragebalanceaccountKey(this.taccount.getPk().getCcuenta(), pYearMonth,
                this.taccount.getPk().getCpersona_compania());

        Taveragebalanceaccount taveragebalanceaccount = new Taveragebalanceaccount(key);
        taveragebalanceaccount.setFcontablecalculo(pDate);
        taveragebalanceaccount.setPromediomensual(Constant.BD_ZERO);
        taveragebalanceaccount.setPromedioefectivomensual(Constant.BD_ZERO);
        taveragebalanceaccount.setPromediousofondos(Constant.BD_ZERO);
        taveragebalanceaccount.setPromediochequeslocalesmensual(Constant.BD_ZERO);
        taveragebalanceaccount.setPromediochequesremesasmensual(Constant.BD_ZERO);
        taveragebalanceaccount.setSaldototal(Constant.BD_ZERO);
        taveragebalanceaccount.setSaldoefectivo(Constant.BD_ZERO);
        taveragebalanceaccount.setSaldousofondos(Constant.BD_ZERO);
        taveragebalanceaccount.setSaldochequeslocales(Constant.BD_ZERO);
        taveragebalanceaccount.setSaldochequesremesas(Constant.BD_ZERO);

        return taveragebalanceaccount;
    }

}
