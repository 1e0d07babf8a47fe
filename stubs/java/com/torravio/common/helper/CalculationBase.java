// Stand-in for the platform's interest calculation bases: days of the month over days of the year.
package com.torravio.common.helper;

public enum CalculationBase {
    B360360("360/360", 360, false), B365360("365/360", 360, true), B365365("365/365", 365, true);

    private final String base;
    private final int yearDays;
    private final boolean actualDays;

    CalculationBase(String pBase, int pYearDays, boolean pActualDays) {
        this.base = pBase;
        this.yearDays = pYearDays;
        this.actualDays = pActualDays;
    }

    public String getBase() {
        return base;
    }

    public int getYearDays() {
        return yearDays;
    }

    /** The days of the year of the base. */
    public int getYearBase() {
        return yearDays;
    }

    /** The days of a month of the base. */
    public int getDay() {
        return yearDays / 12;
    }

    /** Whether days are counted on the calendar (else every month has 30). */
    public boolean isActualDays() {
        return actualDays;
    }

    /** The base of a code such as "365/365"; null for an unknown code. */
    public static CalculationBase getCalculationBase(String pBase) {
        for (CalculationBase value : values()) {
            if (value.base.equals(pBase)) {
                return value;
            }
        }
        return null;
    }
}
