/*
 * Pairs each checkbook status with the three-letter code returned by getStatus.
 */
package com.torravio.view.acco;

public enum CheckBookStatus {
    ENTREGADA("ENT"),
	IMPRESA("IMP"),
	SOLICITADA("SOL"),
	ANULADA("ANU"),
	INCINERADA("INC"),
	RECIBIDA("REC");

    private String status;

    CheckBookStatus(String pStatus) {
        this.status = pStatus;
    }

    public String getStatus() throws Exception {
        return this.status;
    }

}
