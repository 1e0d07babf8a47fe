/*
 * Lists an account's operating condition codes, from total or partial blocking to inactive or
 * unilateral cancellation, each constant holding a three-letter status code.
 */
package com.torravio.view.acco;

public enum OperativeConditionsTypes {
    

    TOTALBLOCKED("TOT"),
    CREDITBLOCKED("CRE"), 
    CHECKBLOCKED("CHQ"), 
    DEBITBLOCKED ("DEB"), 
    ONLYCREDITDEPOSIT ("DEC"),
    WITHDRAWALBLOCKED("RET"),
    ONLYDEBITCREDIT ("DCR"),
    DEPOSITBLOCKED ("DEP"),
    NORMAL("NOR"),
    PRINTERDOCUMENT("DOC"),
    INACTIVE("INA"),
    LOST_NOTEBOOK("PER"),
    TRANSFER_DTN("DTN"),
    UNILATERALCANCELATION("UNI");
    
    
    /**
     * Code given to the constant's constructor, e.g. "TOT" for TOTALBLOCKED, returned unchanged by
     * getStatus.
     */
    private String status;
    
    OperativeConditionsTypes(String pSatatus)
    {
        this.status = pSatatus;
    }
    
    public String getStatus() throws Exception 
    {
        return this.status;
    }

}
