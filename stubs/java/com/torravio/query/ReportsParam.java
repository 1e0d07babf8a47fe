// Stand-in for the platform's report settings, read from reports.properties.
package com.torravio.query;

import com.torravio.common.properties.PropertiesHandler;

public final class ReportsParam {

    private static final ReportsParam INSTANCE = new ReportsParam();

    private ReportsParam() {
    }

    public static ReportsParam getInstance() {
        return INSTANCE;
    }

    /** A setting of the reports, as a string. */
    public String getStringValue(String pName) {
        return PropertiesHandler.getConfig("reports").getString(pName);
    }
}
