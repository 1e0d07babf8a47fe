// Stand-in for the platform's dates: the default expiry date of current rows and the database clock.
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

public final class ApplicationDates {

    /** Current rows are those whose fhasta is this date. */
    public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    private ApplicationDates() {
    }

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Date getDefaultExpiryDate() {
        return DEFAULT_EXPIRY_DATE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public Timestamp getDataBaseTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public Date getDataBaseDate() {
        return Date.valueOf(getDataBaseTimestamp().toLocalDateTime().toLocalDate());
    }

    public static Timestamp getDBTimestamp() {
        return INSTANCE.getDataBaseTimestamp();
    }

    public static Date getDBDate() {
        return INSTANCE.getDataBaseDate();
    }
}
