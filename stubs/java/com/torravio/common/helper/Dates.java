// Stand-in for the platform's date arithmetic on a calculation base.
package com.torravio.common.helper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Dates implements Comparable<Dates> {

    private final GregorianCalendar calendar = new GregorianCalendar();
    private CalculationBase base = CalculationBase.B365365;

    public Dates(java.util.Date pDate) {
        calendar.setTime(pDate);
    }

    public Dates(java.util.Date pDate, CalculationBase pBase) {
        this(pDate);
        this.base = pBase;
    }

    /** A date written as year-month-day (2026-05-01), on the base of 365 days. */
    public Dates(String pDate) throws java.text.ParseException {
        this(pDate, CalculationBase.B365365);
    }

    /** A date written as year-month-day, the month and day with or without a leading zero (2026-5-1). */
    public Dates(String pDate, CalculationBase pBase) throws java.text.ParseException {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        calendar.setTime(format.parse(pDate));
        this.base = pBase;
    }

    /** Adds pDays days of the calendar year (a negative count goes back). */
    public void addYearBased(int pDays) {
        calendar.add(java.util.Calendar.DAY_OF_YEAR, pDays);
    }

    public void setBase(CalculationBase pBase) {
        this.base = pBase;
    }

    /** Adds pAmount units of a Calendar field, e.g. Calendar.MONTH. */
    public void addField(int pField, int pAmount) {
        calendar.add(pField, pAmount);
    }

    public int getField(int pField) {
        return calendar.get(pField);
    }

    public void setField(int pField, int pValue) {
        calendar.set(pField, pValue);
    }

    public GregorianCalendar getGregorianCalendar() {
        return calendar;
    }

    /** The month of the year, 1 for January. */
    public int getMonthOfYear() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDaysOfMonth() {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setLastDateOfMonth() {
        calendar.set(Calendar.DAY_OF_MONTH, getDaysOfMonth());
    }

    /** Adds days counted on the base (a 30-day month on a 360 base); pType is not used by the stand-in. */
    public void addDaysBased(Integer pDays, String pType) {
        if (pDays != null) {
            calendar.add(Calendar.DAY_OF_YEAR, pDays);
        }
    }

    /** Days from pOther to this date on the base: calendar days, or 30 a month on 360/360. */
    public int substract(Dates pOther) {
        if (base.isActualDays()) {
            long millis = utc(this) - utc(pOther);
            return (int) Math.round(millis / 86400000d);
        }
        return (getField(Calendar.YEAR) - pOther.getField(Calendar.YEAR)) * 360
                + (getField(Calendar.MONTH) - pOther.getField(Calendar.MONTH)) * 30
                + Math.min(getField(Calendar.DAY_OF_MONTH), 30) - Math.min(pOther.getField(Calendar.DAY_OF_MONTH), 30);
    }

    /** The order of this date and pOther by their days. */
    @Override
    public int compareTo(Dates pOther) {
        return Long.compare(utc(this), utc(pOther));
    }

    private static long utc(Dates pDate) {
        return java.time.LocalDate.of(pDate.getField(Calendar.YEAR), pDate.getField(Calendar.MONTH) + 1,
                pDate.getField(Calendar.DAY_OF_MONTH)).toEpochDay() * 86400000L;
    }

    /**
     * The next date after this one in the sequence of a frequency: every N days for frequencies
     * under a month, else the given day (the last day when the month is shorter, 0 for none)
     * every N months. A frequency of no days (at expiration) keeps the date.
     */
    public Dates nextDateofSequence(Frecuency pFrecuency, Integer pDay) {
        GregorianCalendar next = (GregorianCalendar) calendar.clone();
        if (pFrecuency.getNumDays() > 0 && pFrecuency.getNumDays() < 30) {
            next.add(Calendar.DAY_OF_YEAR, pFrecuency.getNumDays());
        } else if (pFrecuency.getNumDays() >= 30) {
            int months = pFrecuency.getNumDays() / 30;
            int day = pDay == null || pDay == 0 ? getField(Calendar.DAY_OF_MONTH) : pDay;
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            while (!next.after(calendar)) {
                next.set(Calendar.DAY_OF_MONTH, 1);
                next.add(Calendar.MONTH, months);
                next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }
        return new Dates(next.getTime(), base);
    }

    /** The date as 2026-12-17. */
    @Override
    public String toString() {
        return getDate().toString();
    }

    /** The date at the start of its day. */
    public java.sql.Timestamp getTimestamp() {
        return new java.sql.Timestamp(getDate().getTime());
    }

    public java.sql.Date getDate() {
        return java.sql.Date.valueOf(java.time.LocalDate.of(getField(Calendar.YEAR), getField(Calendar.MONTH) + 1,
                getField(Calendar.DAY_OF_MONTH)));
    }
}
