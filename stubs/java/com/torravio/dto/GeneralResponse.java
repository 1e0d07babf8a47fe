// Stand-in for the platform's response of a request: a code and the message for the user.
package com.torravio.dto;

import java.io.Serializable;

public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private String userMessage;

    public GeneralResponse(String pCode) {
        this(pCode, null);
    }

    public GeneralResponse(String pCode, String pUserMessage) {
        this.code = pCode;
        this.userMessage = pUserMessage;
    }

    public String getCode() {
        return code;
    }

    public void setUserMessage(String pUserMessage) {
        this.userMessage = pUserMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
