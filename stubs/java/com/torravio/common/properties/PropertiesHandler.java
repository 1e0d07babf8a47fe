// Stand-in for the platform's settings: NAME.properties from the class path.
package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String pName) throws ConfigurationException {
        this.config = getConfig(pName);
    }

    /** The settings of NAME.properties, read once. */
    public static synchronized Configuration getConfig(String pName) throws ConfigurationException {
        Configuration config = CONFIGS.get(pName);
        if (config == null) {
            config = new PropertiesConfiguration(PropertiesHandler.class.getResource("/" + pName + ".properties"));
            CONFIGS.put(pName, config);
        }
        return config;
    }

    public String getValue(String pKey) {
        return config.getString(pKey);
    }

    /** A text setting, all of it (commas included); null when it is missing. */
    public String getStringValue(String pKey) {
        String[] parts = config.getStringArray(pKey);
        return parts.length == 0 ? null : String.join(",", parts);
    }

    /** A true/false setting; false when it is missing. */
    public boolean getBooleanValue(String pKey) {
        return config.getBoolean(pKey, false);
    }
}
