// Stand-in for the platform's logger: the module's log4j logger.
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public final class TorravioLogger {

    private static final Logger LOG = Logger.getLogger("com.torravio.view");

    private TorravioLogger() {
    }

    public static Logger getLogger() {
        return LOG;
    }
}
