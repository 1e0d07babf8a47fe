// Stand-in for the platform's query command: the platform calls execute with the request, and
// executeReverse when it reverses one; a command may carry the parameter its mapping gives it.
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand {

    private String parameter;

    /** The parameter the platform's command mapping gives this command, or null. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String pParameter) {
        this.parameter = pParameter;
    }

    public abstract Detail execute(Detail pDetail) throws Exception;

    /** A query changes nothing, so its reversal answers the request as it came. */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
