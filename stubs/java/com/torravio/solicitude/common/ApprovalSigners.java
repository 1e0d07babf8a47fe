// Stand-in for the platform's signers of an approved account-opening request; the stand-in copies none to the account.
package com.torravio.solicitude.common;

public class ApprovalSigners {

    public ApprovalSigners(Integer pInternalSequence) {
    }

    public void generateSignersAccount(AbstractApproval pAbstractApproval) throws Exception {
    }
}
