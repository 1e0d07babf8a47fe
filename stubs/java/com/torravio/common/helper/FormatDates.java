// Stand-in for the platform's date formats.
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;

import java.text.SimpleDateFormat;

public final class FormatDates {

    private static final FormatDates INSTANCE = new FormatDates();

    private FormatDates() {
    }

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    /** The format of a date as the platform carries it between systems: 2026-12-31. */
    public SimpleDateFormat getTransportDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /** The format of a time of day: 14:05:09. */
    public SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm:ss");
    }

    public static java.sql.Date getDefaultExpiryDate() {
        return ApplicationDates.getDefaultExpiryDate();
    }

    /** The year of a date, as 2026. */
    public static String formatYear(java.util.Date pDate) {
        return new SimpleDateFormat("yyyy").format(pDate);
    }

    /** The partition of a date: its year and month, as 202612. */
    public static String formatFPartition(java.util.Date pDate) {
        return new SimpleDateFormat("yyyyMM").format(pDate);
    }
}
