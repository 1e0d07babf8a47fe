// Stand-in for the platform's hook at the beginning of a financial transaction: called with its voucher before the request is posted.
package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

public interface BeginTransactionCommand {

    void executeNormal(Voucher pVoucher) throws Exception;

    void executeReverse(Voucher pVoucher) throws Exception;
}
