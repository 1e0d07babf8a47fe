// Stand-in for the platform's answer of a posting: the sequence of the last movement it wrote.
package com.torravio.dto.financial;

public class FinancialResponse {

    private Integer sequencemovement;

    public FinancialResponse(Integer pSequencemovement) {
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
