// Stand-in for the platform's answer of a posting: the next free movement number after what it wrote.
package com.torravio.dto.financial;

import com.torravio.dto.GeneralResponse;

/** A posting that went well: code 0. */
public class FinancialResponse extends GeneralResponse {

    private static final long serialVersionUID = 1L;

    private Integer sequencemovement;

    public FinancialResponse(Integer pSequencemovement) {
        super("0");
        this.sequencemovement = pSequencemovement;
    }

    public Integer getSequencemovement() {
        return sequencemovement;
    }

    public void setSequencemovement(Integer pSequencemovement) {
        this.sequencemovement = pSequencemovement;
    }

    /** The message for the user: a posting of the stand-in either ends well or throws. */
    public String getUserMessage() {
        return "TRANSACCION REALIZADA CORRECTAMENTE";
    }
}
