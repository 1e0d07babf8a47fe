package com.torravio.view.query;

import java.util.Date;
import java.time.temporal.ChronoUnit;

/**
 * The number of days between two dates.
 */
public class DifferencebetweenDates {

    /**
     * The days from pFrom to pTo: positive when pTo is later, negative when earlier. Only the
     * calendar dates count, not the time of day.
     */
    public Long restar(Date pFrom, Date pTo) {
        return ChronoUnit.DAYS.between(localDate(pFrom), localDate(pTo));
    }

    private static java.time.LocalDate localDate(Date pDate) {
        if (pDate instanceof java.sql.Date) {
            return ((java.sql.Date) pDate).toLocalDate();
        }
        return new java.sql.Date(pDate.getTime()).toLocalDate();
    }
}
