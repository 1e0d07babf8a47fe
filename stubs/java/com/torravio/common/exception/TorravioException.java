// Stand-in for the platform's business exception: an error code and a message with {n} parameters;
// its message reads "CODE: text <* ", as the module's callers split it.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** What ends the platform's message, after its text. */
    private static final String END = " <* ";

    private final String code;

    public TorravioException(String pCode, String pMessage, Object... pParameters) {
        super(pCode + ": " + (pParameters.length == 0 ? pMessage : MessageFormat.format(pMessage.replace("'", "''"), pParameters)) + END);
        this.code = pCode;
    }

    public TorravioException(String pCode, String pMessage, Throwable pCause, Object... pParameters) {
        this(pCode, pMessage, pParameters);
        initCause(pCause);
    }

    public String getCode() {
        return code;
    }

    /** The message without its code and its end. */
    public String getText() {
        return getMessage().substring(String.valueOf(code).length() + 2, getMessage().length() - END.length());
    }
}
