// Stand-in for the platform's settings of a printed receipt: receive.properties.
package com.torravio.common.properties;

public class ReceiveProperties extends PropertiesHandler {

    private static ReceiveProperties instance;

    private ReceiveProperties() throws Exception {
        super("receive");
    }

    public static synchronized ReceiveProperties getInstance() throws Exception {
        if (instance == null) {
            instance = new ReceiveProperties();
        }
        return instance;
    }
}
