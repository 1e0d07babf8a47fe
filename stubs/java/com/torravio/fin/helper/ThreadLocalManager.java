// Stand-in for the platform's keeper of the thread's financial data: a query that reads accounts
// and balances outside a posting fills it first and cleans it when done.
package com.torravio.fin.helper;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;

public class ThreadLocalManager {

    public ThreadLocalManager() {
    }

    /** Gives the thread fresh transaction data and a fresh balance cache. */
    public static void fillThreadLocal() {
        TransactionHelper.setTransactionData(new TransactionData());
        TransactionBalance.setBalanceData(new BalanceData());
    }

    /** Drops what the thread's transaction data and balance cache hold. */
    public static void cleanThreadLocal() {
        fillThreadLocal();
    }
}
