package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.solicitude.common.AbstractApproval;

/**
 * Writes the solidary accounts of the approved solicitude's sequence to the account it opens.
 */
public class ApprovalSolidarityAccount {

    private static final String SQL = "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA, FDESDE, VERSIONCONTROL)"
            + " SELECT ?, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA, ?, 0 FROM TSOLICITUDCUENTASOLIDARIA"
            + " WHERE CSOLICITUD = ? AND SECUENCIA = ? AND CPERSONA_COMPANIA = ? AND FHASTA = ?";

    private Integer internalSequence;

    public ApprovalSolidarityAccount(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    public void generateSolidarityAccount(AbstractApproval pAbstractApproval) throws Exception {
        ApprovalSolidarityAccount.copy(SQL, pAbstractApproval, internalSequence);
    }

    /** Runs an insert of the account's rows from the current rows of the solicitude's sequence, stamped now. */
    static void copy(String pSql, AbstractApproval pAbstractApproval, Integer pInternalSequence) throws Exception {
        Helper.createSQLQuery(pSql).setParameter(0, pAbstractApproval.getAccountnumber())
                .setParameter(1, ApplicationDates.getDBTimestamp()).setParameter(2, pAbstractApproval.getSolicitudeNumber())
                .setParameter(3, pInternalSequence).setParameter(4, pAbstractApproval.getCompany())
                .setParameter(5, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).executeUpdate();
    }
}
