// Stand-in for the platform's frequencies of cuts and capitalizations: a code and its days.
package com.torravio.common.helper;

public enum Frecuency {
    DAILY(1, 1), WEEKLY(2, 7), BIWEEKLY(3, 15), MONTHLY(4, 30), BIMONTHLY(5, 60), QUARTERLY(6, 90),
    FOURMONTHLY(7, 120), SEMIANNUAL(8, 180), ANNUAL(9, 360), EXPIRATION(10, -2);

    private final Integer code;
    private final int numDays;

    Frecuency(Integer pCode, int pNumDays) {
        this.code = pCode;
        this.numDays = pNumDays;
    }

    public Integer getCode() {
        return code;
    }

    public int getNumDays() {
        return numDays;
    }

    /** The frequency of a code; null for an unknown code. */
    public static Frecuency getFrecuency(Integer pCode) {
        for (Frecuency value : values()) {
            if (value.code.equals(pCode)) {
                return value;
            }
        }
        return null;
    }
}
