// Stand-in for the platform's business exception raised after work that stays done: a code and a message with {n} parameters.
package com.torravio.common.exception;

public class TorravioCommitableException extends TorravioException {

    private static final long serialVersionUID = 1L;

    public TorravioCommitableException(String pCode, String pMessage, Object... pParameters) {
        super(pCode, pMessage, pParameters);
    }
}
