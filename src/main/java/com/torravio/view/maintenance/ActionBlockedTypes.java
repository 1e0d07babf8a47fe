package com.torravio.view.maintenance;

/**
 * The actions on the funds of an account that are not a block of the account itself (TOT, DEB,
 * CRE): a retention of funds and a block of funds, each with the three-letter code getType returns.
 */
public enum ActionBlockedTypes {

    /** Retention of funds under a providence. */
    FUNDSRETENTION("RTF"),
    /** Block of funds (the statuses the module's SQL sets apart with the account blocks as 'BLF'). */
    BLOCKEDFUNDS("BLF");

    private final String type;

    ActionBlockedTypes(String pType) {
        this.type = pType;
    }

    public String getType() {
        return type;
    }
}
