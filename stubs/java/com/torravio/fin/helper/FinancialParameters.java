// Stand-in for the platform's financial settings, read from financial.properties.
package com.torravio.fin.helper;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Made once, on the first synchronized getInstance call; every getter then reads keys from the one
 * shared PropertiesConfiguration.
 */
public final class FinancialParameters {

    private static FinancialParameters instance;

    private final PropertiesConfiguration config;

    private FinancialParameters() throws ConfigurationException {
        this.config = new PropertiesConfiguration(FinancialParameters.class.getResource("/financial.properties"));
    }

    public static synchronized FinancialParameters getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new FinancialParameters();
        }
        return instance;
    }

    public static Configuration getConfig() throws ConfigurationException {
        return getInstance().config;
    }

    public String getStringValue(String pName) {
        return config.getString(pName);
    }

    /** A setting, as a string. */
    public String getValue(String pName) {
        return config.getString(pName);
    }

    /** A setting, as a boolean. */
    public boolean getBooleanValue(String pName) {
        return config.getBoolean(pName);
    }
}
