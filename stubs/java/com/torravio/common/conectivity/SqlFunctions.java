// Stand-in for database functions that the module's SQL calls and H2 lacks; schema.sql binds them
// with CREATE ALIAS.
package com.torravio.common.conectivity;

import java.sql.Timestamp;

public final class SqlFunctions {

    private SqlFunctions() {
    }

    /** DATE(x): the date of a timestamp. */
    public static java.sql.Date date(Timestamp pTimestamp) {
        return pTimestamp == null ? null : java.sql.Date.valueOf(pTimestamp.toLocalDateTime().toLocalDate());
    }

    /** VARCHAR(x): the value as text. */
    public static String varchar(String pValue) {
        return pValue;
    }

    /** TIME(x): the time of day of a timestamp. */
    public static java.sql.Time time(Timestamp pTimestamp) {
        return pTimestamp == null ? null : java.sql.Time.valueOf(pTimestamp.toLocalDateTime().toLocalTime());
    }

    /** FNCFHASTA(): the FHASTA of the current rows. */
    public static Timestamp fncfhasta() {
        return com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp();
    }

    /** TIMESTAMP(x): the timestamp written as yyyy-mm-dd hh:mm:ss. */
    public static Timestamp timestamp(String pValue) {
        return pValue == null ? null : Timestamp.valueOf(pValue);
    }

    /** DOUBLE(x): the number as a double. */
    public static Double toDouble(String pValue) {
        return pValue == null ? null : Double.valueOf(pValue.trim());
    }

    /** INTEGER(x): the number (or the digits of a text) as an integer. */
    public static Integer toInteger(String pValue) {
        return pValue == null ? null : new java.math.BigDecimal(pValue.trim()).intValue();
    }

    /** TO_NUMBER(x): the number a text holds. */
    public static java.math.BigDecimal toNumber(String pValue) {
        return pValue == null ? null : new java.math.BigDecimal(pValue.trim());
    }
}
