// Stand-in for the platform's hook at the end of a financial transaction: called with its voucher.
package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

public interface EndTransactionCommand {

    void executeNormal(Voucher pVoucher) throws Exception;

    void executeReverse(Voucher pVoucher) throws Exception;
}
