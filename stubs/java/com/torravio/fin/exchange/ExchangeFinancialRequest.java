// Stand-in for the platform's posting of exchanges: each exchange request is posted in the
// current financial transaction on the transaction of its subsystem's event, as item 1 on its
// account, of its amount in the account's currency at the company's quotes (ExchangeRates).
package com.torravio.fin.exchange;

import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExchangeFinancialRequest {

    private final List<ExchangeRequest> lExchangerequest = new ArrayList<ExchangeRequest>();

    /**
     * An exchange of pAmount in pCurrency on an account in pAccountcurrency, debited or credited
     * (pDebitcredit) at the quotes of pExchangetype; the branches and offices, the destination
     * account and whether both sides are the same client do not change the stand-in's posting.
     */
    public ExchangeRequest addExchangeRequest(String pAccountcurrency, String pDestinationaccount, String pCurrency,
            BigDecimal pAmount, Integer pCompany, String pDebitcredit, String pExchangetype, Integer pOriginbranch,
            Integer pOriginoffice, Integer pDestinationbranch, Integer pDestinationoffice, boolean pSameclient) {
        ExchangeRequest exchange = new ExchangeRequest(pAccountcurrency, pCurrency, pAmount, pDebitcredit, pExchangetype);
        exchange.setAccountcompany(pCompany);
        lExchangerequest.add(exchange);
        return exchange;
    }

    public List<ExchangeRequest> getlExchangerequest() {
        return lExchangerequest;
    }

    /** Posts each exchange with the request, on the transaction of its event. */
    public void process(FinancialRequest pFinancialRequest) throws Exception {
        for (ExchangeRequest exchange : lExchangerequest) {
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(exchange.getSubsystemevent(),
                    exchange.getEvent(), exchange.getAccountcompany());
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            BigDecimal amount = new ExchangeRates(exchange.getAmount(), exchange.getCurrency(), exchange.getAccountcurrency(), "O",
                    exchange.getExchangetype(), exchange.getAccountcompany()).getExchangeValue();
            ItemRequest item = new ItemRequest(1, exchange.getAccountcompany(), exchange.getOriginaccount(), 0, amount,
                    exchange.getAccountcurrency());
            item.setDebitcredit(exchange.getDebitcredit());
            pFinancialRequest.cleanItems();
            pFinancialRequest.addItem(item);
            TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(pFinancialRequest);
        }
    }
}
