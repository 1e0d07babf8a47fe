package com.torravio.view.maintenance;

/**
 * The statuses of a retention row ordered under a providence that are not a retention of funds:
 * a block of funds entered, with the three-letter code getType returns (the code the module's SQL
 * sets apart with the account blocks and 'BLF' as 'BLQ').
 */
public enum ProvidenceTypes {

    /** Block of funds entered under a providence; it is shown as the action BLOCKEDFUNDS. */
    BLOKINGFUNDSING("BLQ");

    private final String type;

    ProvidenceTypes(String pType) {
        this.type = pType;
    }

    public String getType() {
        return type;
    }
}
