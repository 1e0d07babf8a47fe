// Stand-in for the platform's handling of an error into a response: a business error keeps its
// code and message; any other error is GEN999 with its description.
package com.torravio.common.exception;

import com.torravio.dto.GeneralResponse;

public class ExceptionHandler {

    private final Exception exception;

    public ExceptionHandler(Exception pException, String pLanguage) {
        this.exception = pException;
    }

    public GeneralResponse manage() {
        if (exception instanceof TorravioException) {
            return new GeneralResponse(((TorravioException) exception).getCode(), ((TorravioException) exception).getText());
        }
        return new GeneralResponse("GEN999", exception.toString());
    }
}
