package com.torravio.view.check;

/**
 * The statuses of a check (TCUENTACHEQUES.CESTATUSCHEQUE) that the module names.
 */
public enum CheckStatusTypes {

    /** Protested: refused for lack of funds (the SQL of the module reads it as 'PRO'). */
    PROTESTED("PRO"),

    /** Revoked by the drawer ("revocado"). */
    REVOKED("REV"),

    /** Returned unpaid (the SQL of the module reads returned checks as 'DEV', "devuelto"). */
    RETURN("DEV"),

    /** Returned for its form or signature: a returned check ('DEV'), its reason (1) tells it apart. */
    RETURNSIGNATUREFORM("DEV");

    private final String status;

    CheckStatusTypes(String pStatus) {
        this.status = pStatus;
    }

    public String getStatus() {
        return status;
    }
}
