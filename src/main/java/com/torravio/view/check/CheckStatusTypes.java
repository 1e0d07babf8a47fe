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
    RETURNSIGNATUREFORM("DEV"),

    /** Paid ("pagado"). */
    PAID("PAG"),

    /** Under a temporary no-payment order ("orden de no pago temporal", 'ONT' in the module's SQL). */
    TEMPORALVOIDPAYMENTORDER("ONT"),

    /** Under a no-payment order ("orden de no pago", 'ONP' in the module's SQL). */
    VOIDPAYMENTORDER("ONP"),

    /** Under a final no-payment order ("orden de no pago definitiva", 'OND' in the module's SQL). */
    VOIDPAYMENTORDERFINAL("OND"),

    /** Certified ("certificado", 'CER' in the module's SQL). */
    CERTIFIED("CER"),

    /** Issued ("emitido"). */
    ISSUED("EMI"),

    /** Annulled ("anulado", 'ANU' in the module's SQL). */
    ANNULLED("ANU"),

    /** Opposed to payment by the holder ("oposicion al pago del tenedor", 'OPT' in the module's SQL). */
    HOLDERVOIDPAYMENT("OPT");

    private final String status;

    CheckStatusTypes(String pStatus) {
        this.status = pStatus;
    }

    public String getStatus() {
        return status;
    }
}
