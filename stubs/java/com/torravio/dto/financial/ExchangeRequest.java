// Stand-in for the platform's request of an exchange: an amount of one currency debited or
// credited to an account of another, on the transaction of a subsystem's event.
package com.torravio.dto.financial;

import java.math.BigDecimal;

public class ExchangeRequest {

    private final String accountcurrency;
    private final String currency;
    private final BigDecimal amount;
    private final String debitcredit;
    private final String exchangetype;
    private String originaccount;
    private Integer accountcompany;
    private String event;
    private String subsystemevent;

    public ExchangeRequest(String pAccountcurrency, String pCurrency, BigDecimal pAmount, String pDebitcredit, String pExchangetype) {
        this.accountcurrency = pAccountcurrency;
        this.currency = pCurrency;
        this.amount = pAmount;
        this.debitcredit = pDebitcredit;
        this.exchangetype = pExchangetype;
    }

    /** The currency of the account. */
    public String getAccountcurrency() {
        return accountcurrency;
    }

    /** The currency of the amount. */
    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /** D or C: the side the account is posted on. */
    public String getDebitcredit() {
        return debitcredit;
    }

    public String getExchangetype() {
        return exchangetype;
    }

    public String getOriginaccount() {
        return originaccount;
    }

    public void setOriginaccount(String pOriginaccount) {
        this.originaccount = pOriginaccount;
    }

    public Integer getAccountcompany() {
        return accountcompany;
    }

    public void setAccountcompany(Integer pAccountcompany) {
        this.accountcompany = pAccountcompany;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String pEvent) {
        this.event = pEvent;
    }

    public String getSubsystemevent() {
        return subsystemevent;
    }

    public void setSubsystemevent(String pSubsystemevent) {
        this.subsystemevent = pSubsystemevent;
    }
}
