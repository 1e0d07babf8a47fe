// Stand-in for the platform's voucher of a financial transaction: the request posted and the items it posted.
package com.torravio.fin.common;

import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;

import java.math.BigDecimal;
import java.util.List;

public class Voucher {

    private final FinancialRequest financialRequest;
    private final List<Item> items;

    public Voucher(FinancialRequest pFinancialRequest, List<Item> pItems) {
        this.financialRequest = pFinancialRequest;
        this.items = pItems;
    }

    public FinancialRequest getFinancialRequest() {
        return financialRequest;
    }

    public List<Item> getItems() {
        return items;
    }

    /** The amount of the items that debit an account. */
    public BigDecimal getDebitamount() {
        BigDecimal total = Constant.BD_ZERO;
        for (Item item : items) {
            if ("D".equals(item.getMovement().getDebitocredito())) {
                total = total.add(item.getMovement().getValormonedacuenta());
            }
        }
        return total;
    }

    /** The overdraft the transaction may take without an authorization: the stand-in engine grants none. */
    public BigDecimal getOverdrftamount() {
        return Constant.BD_ZERO;
    }
}
