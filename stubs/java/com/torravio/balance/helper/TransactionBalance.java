// Stand-in for the platform's holder of the balance cache of the thread's transaction.
package com.torravio.balance.helper;

public final class TransactionBalance {

    private static final ThreadLocal<BalanceData> DATA = ThreadLocal.withInitial(BalanceData::new);

    private TransactionBalance() {
    }

    public static BalanceData getBalanceData() {
        return DATA.get();
    }

    public static void setBalanceData(BalanceData pBalanceData) {
        DATA.set(pBalanceData);
    }
}
