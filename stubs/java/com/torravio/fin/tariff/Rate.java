// Stand-in for the platform's interest arithmetic on a calculation base.
package com.torravio.fin.tariff;

import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class Rate {

    private final CalculationBase base;

    /** A base of 365/365 when none is given. */
    public Rate(CalculationBase pBase) {
        this.base = pBase == null ? CalculationBase.B365365 : pBase;
    }

    /** The rate of one day of a yearly rate in percent. */
    public BigDecimal getDailyRate(BigDecimal pRate) {
        return pRate.divide(Constant.BD_ONE_HUNDRED, 10, RoundingMode.HALF_UP)
                .divide(new BigDecimal(base.getYearDays()), 10, RoundingMode.HALF_UP);
    }

    /** The interest of one day of an amount at a yearly rate in percent, from a date in a currency. */
    public BigDecimal calculateDailyprovision(BigDecimal pAmount, BigDecimal pRate, Date pFrom, String pCurrency) {
        return pAmount.multiply(getDailyRate(pRate)).setScale(6, RoundingMode.HALF_UP);
    }
}
