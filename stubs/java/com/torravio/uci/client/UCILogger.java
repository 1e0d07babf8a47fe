// Stand-in for the platform's logger of its channel client: errors and messages to the module's log.
package com.torravio.uci.client;

import com.torravio.common.logger.TorravioLogger;

public final class UCILogger {

    private static final UCILogger INSTANCE = new UCILogger();

    private UCILogger() {
    }

    public static UCILogger getInstance() {
        return INSTANCE;
    }

    /** Logs an error that was caught. */
    public void throwing(Throwable pError) {
        TorravioLogger.getLogger().error(pError.toString(), pError);
    }

    public void severe(String pMessage) {
        TorravioLogger.getLogger().error(pMessage);
    }

    public void debug(String pMessage) {
        TorravioLogger.getLogger().debug(pMessage);
    }
}
