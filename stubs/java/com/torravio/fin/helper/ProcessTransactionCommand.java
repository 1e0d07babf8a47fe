// Stand-in for the platform's hook while a financial transaction is processed: called with its voucher once the request's movements are written, before their balances move.
package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

public interface ProcessTransactionCommand {

    void executeNormal(Voucher pVoucher) throws Exception;

    void executeReverse(Voucher pVoucher) throws Exception;
}
