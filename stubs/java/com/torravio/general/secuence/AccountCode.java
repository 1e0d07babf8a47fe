// Stand-in for the platform's generator of account numbers: the opening branch, the subsystem and the next serial.
package com.torravio.general.secuence;

import com.torravio.common.Helper;

public class AccountCode {

    private final String subsystem;
    private final Integer branch;
    private String moneda;

    public AccountCode(Integer pCompany, String pSubsystem, String pProductGroup, String pProduct, String pBankingType,
            String pSegment, Integer pBranch) {
        this.subsystem = pSubsystem;
        this.branch = pBranch;
    }

    public void setMoneda(String pMoneda) {
        this.moneda = pMoneda;
    }

    /** A new code on each call: the branch in three digits, the subsystem and the next serial in seven. */
    public String generateAccountCode() {
        return String.format("%03d%s%07d", branch, subsystem, Helper.nextValue("STANDIN_ACCOUNT_NUMBER"));
    }
}
