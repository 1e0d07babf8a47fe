// Stand-in for the platform's balance constants.
package com.torravio.balance.common;

public final class BalanceConstant {

    /** A category group that accrues from the maturity of its balance, on its default rate. */
    public static final String ACCRUAL_FROM_MATURITY = "V";

    private BalanceConstant() {
    }
}
