// Stand-in for the platform's settings: NAME.properties from the class path.
package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String pName) throws ConfigurationException {
        this.config = getConfig(pName);
    }

    /** The settings of NAME.properties, read once; a file that can't be read is an IllegalStateException. */
    public static synchronized Configuration getConfig(String pName) {
        Configuration config = CONFIGS.get(pName);
        if (config == null) {
            try {
                config = new PropertiesConfiguration(PropertiesHandler.class.getResource("/" + pName + ".properties"));
            } catch (ConfigurationException e) {
                throw new IllegalStateException(e);
            }
            CONFIGS.put(pName, config);
        }
        return config;
    }

    public String getValue(String pKey) {
        return config.getString(pKey);
    }

    /** A setting's text, or null when it is missing. */
    public String getStringValue(String pKey) {
        return config.getString(pKey);
    }

    /** A whole-number setting. */
    public int getIntValue(String pKey) {
        return config.getInt(pKey);
    }

    /** The names of the settings. */
    public Set<Object> getKeyList() {
        Set<Object> keys = new LinkedHashSet<Object>();
        for (Iterator<String> names = config.getKeys(); names.hasNext();) {
            keys.add(names.next());
        }
        return keys;
    }

    /** A true/false setting; false when it is missing. */
    public boolean getBooleanValue(String pKey) {
        return config.getBoolean(pKey, false);
    }
}
