// Stand-in for the platform's constants.
package com.torravio.common.helper;

import java.math.BigDecimal;

public final class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;
    public static final BigDecimal BD_ONE = BigDecimal.ONE;
    public static final BigDecimal BD_ONE_HUNDRED = new BigDecimal(100);
    public static final BigDecimal BD_ONE_HUNDREDTH = new BigDecimal(100);
    public static final Integer BD_ZERO_INTEGER = 0;
    public static final Integer BD_ONE_INTEGER = 1;
    /** The subaccount of an account's own balances. */
    public static final Integer BD_SUBACCOUNT = 0;

    private Constant() {
    }
}
