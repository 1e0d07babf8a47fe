// Stand-in for the platform's date arithmetic.
package com.torravio.common.helper;

import java.util.Calendar;

public class Dates {

    private final Calendar calendar = Calendar.getInstance();

    public Dates(java.util.Date pDate) {
        calendar.setTime(pDate);
    }

    /** Adds pAmount units of a Calendar field, e.g. Calendar.MONTH. */
    public void addField(int pField, int pAmount) {
        calendar.add(pField, pAmount);
    }

    public java.sql.Date getDate() {
        return new java.sql.Date(calendar.getTimeInMillis());
    }
}
