// Stand-in for the platform's balance groups of the chart of accounts.
package com.torravio.fin.helper;

public enum BalancegroupTypes {
    LIABILITIES("PAS"), INCOME("ING");

    private final String code;

    BalancegroupTypes(String pCode) {
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }
}
