// Stand-in for the platform's batch parameters: the settings of the end of day, batch.properties.
package com.torravio.batch.helper;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;

public final class BatchParameters {

    private static final BatchParameters INSTANCE = new BatchParameters();

    private BatchParameters() {
    }

    public static BatchParameters getInstance() {
        return INSTANCE;
    }

    public static Configuration getConfig() throws ConfigurationException {
        return PropertiesHandler.getConfig("batch");
    }

    /** The text of a setting, null when it is missing. */
    public String getStringValue(String pKey) throws ConfigurationException {
        return getConfig().getString(pKey);
    }
}
