// Stand-in for the platform's installment helper: the effective annual rate of a nominal rate.
package com.torravio.helper;

import com.torravio.common.helper.CalculationBase;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class InstallmentHelper {

    private static final InstallmentHelper INSTANCE = new InstallmentHelper();

    public static InstallmentHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The effective annual rate, in percent, of a nominal annual rate paid every pTerm days (a month
     * of the base without a term), compounded over the base's year, to pDecimals decimals.
     */
    public BigDecimal getEffectiveRate(BigDecimal pRate, Integer pTerm, CalculationBase pBase, Integer pDecimals) {
        int days = pTerm == null || pTerm.intValue() <= 0 ? pBase.getDay() : pTerm.intValue();
        double periods = (double) pBase.getYearBase() / days;
        double rate = pRate.doubleValue() / 100 / periods;
        BigDecimal effective = new BigDecimal((Math.pow(1 + rate, periods) - 1) * 100, MathContext.DECIMAL64);
        return effective.setScale(pDecimals == null ? 2 : pDecimals.intValue(), RoundingMode.HALF_UP);
    }
}
