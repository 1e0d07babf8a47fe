/*
 * Copies the credit-view rows of one solicitude sequence into the account its approval opens,
 * through one insert-select run by ApprovalSolidarityAccount.copy with FDESDE set to now.
 */
package com.torravio.view.solicitude;

import com.torravio.solicitude.common.AbstractApproval;

/**
 * Writes the credit view of the approved solicitude's sequence to the account it opens.
 */
public class ApprovalCreditViewAccount {

    /**
     * Placeholders follow copy's binding order: account, now, solicitude, sequence, company,
     * current expiry; only current rows are copied.
     */
    private static final String SQL = "INSERT INTO TCUENTACREDITOVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CUPO, FDESDE)"
            + " SELECT ?, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CUPO, ? FROM TSOLICITUDCREDITOVISTA"
            + " WHERE CSOLICITUD = ? AND SECUENCIA = ? AND CPERSONA_COMPANIA = ? AND FHASTA = ?";

    private Integer internalSequence;

    public ApprovalCreditViewAccount(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    public void generateCreditViewAccount(AbstractApproval pAbstractApproval) throws Exception {
        ApprovalSolidarityAccount.copy(SQL, pAbstractApproval, internalSequence);
    }
}
