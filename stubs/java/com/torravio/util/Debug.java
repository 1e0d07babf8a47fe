// Stand-in for the platform's debug log: an error written to the module's log.
package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

public final class Debug {

    private Debug() {
    }

    public static void error(Throwable pError) {
        TorravioLogger.getLogger().error(pError.getMessage(), pError);
    }
}
