// Stand-in for the platform's holder of the data of the thread's financial transaction.
package com.torravio.fin.helper;

public final class TransactionHelper {

    private static final ThreadLocal<TransactionData> DATA = ThreadLocal.withInitial(TransactionData::new);

    private TransactionHelper() {
    }

    public static TransactionData getTransactionData() {
        return DATA.get();
    }

    public static void setTransactionData(TransactionData pTransactionData) {
        DATA.set(pTransactionData);
    }
}
