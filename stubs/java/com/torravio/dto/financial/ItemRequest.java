// Stand-in for the platform's item of a financial request: an amount of one item code on an account.
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;
    private Integer accountcompany;
    private String account;
    private Integer subaccount;
    private BigDecimal amount;
    private String currency;
    private String concept;
    private String origincurrency;
    private java.sql.Date expirationdate;
    private java.sql.Date beginningdate;
    private String accountstatus;
    private String description;
    private boolean roundbalance = true;
    private boolean expirecategory;
    private String debitcredit;
    private boolean updateDailyProvisionToZero;
    private BigDecimal transferDailyProvision;
    private BigDecimal dailyRate;
    private String category;
    private String balancegroup;
    private boolean repeating;
    private String newproduct;
    private String termcode;

    /** An item filled through its setters. */
    public ItemRequest() {
    }

    public ItemRequest(Integer pCode, Integer pAccountcompany, String pAccount, Integer pSubaccount,
            BigDecimal pAmount, String pCurrency) {
        this.code = pCode;
        this.accountcompany = pAccountcompany;
        this.account = pAccount;
        this.subaccount = pSubaccount;
        this.amount = pAmount;
        this.currency = pCurrency;
    }

    /** The stand-in posts no cloned items. */
    public boolean isClone() {
        return false;
    }

    /** A copy of the item. */
    public ItemRequest cloneMe() {
        return (ItemRequest) org.apache.commons.lang.SerializationUtils.clone(this);
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer pCode) {
        this.code = pCode;
    }

    public Integer getAccountcompany() {
        return accountcompany;
    }

    public void setAccountcompany(Integer pAccountcompany) {
        this.accountcompany = pAccountcompany;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String pAccount) {
        this.account = pAccount;
    }

    public Integer getSubaccount() {
        return subaccount;
    }

    public void setSubaccount(Integer pSubaccount) {
        this.subaccount = pSubaccount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal pAmount) {
        this.amount = pAmount;
    }

    public String getCurrency() {
        return currency;
    }

    /** The currency of the account the item moves. */
    public void setAccountcurrency(String pAccountcurrency) {
        this.currency = pAccountcurrency;
    }

    /** D or C: the side the item posts on instead of its definition's; null keeps the definition's. */
    public String getDebitcredit() {
        return debitcredit;
    }

    public void setDebitcredit(String pDebitcredit) {
        this.debitcredit = pDebitcredit;
    }

    /** The category of the balance the item moves instead of its definition's; null keeps the definition's. */
    public String getCategory() {
        return category;
    }

    public void setCategory(String pCategory) {
        this.category = pCategory;
    }

    /** The balance group of the balance the item moves instead of its definition's; null keeps the definition's. */
    public String getBalancegroup() {
        return balancegroup;
    }

    public void setBalancegroup(String pBalancegroup) {
        this.balancegroup = pBalancegroup;
    }

    /** Whether the item's code may stand more than once in the request; the stand-in engine posts every item alike. */
    public void setRepeating(boolean pRepeating) {
        this.repeating = pRepeating;
    }

    /** The currency the amount was given in; the stand-in engine posts in the account's currency. */
    public void setOrigincurrency(String pOrigincurrency) {
        this.origincurrency = pOrigincurrency;
    }

    /** The maturity of the balance the item moves. */
    public java.sql.Date getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(java.sql.Date pExpirationdate) {
        this.expirationdate = pExpirationdate;
    }

    /** The date the balance the item opens begins (its FINICIO). */
    public java.sql.Date getBeginningdate() {
        return beginningdate;
    }

    public void setBeginningdate(java.sql.Date pBeginningdate) {
        this.beginningdate = pBeginningdate;
    }

    /** The account status of the balance the item moves, instead of its definition's. */
    public String getAccountstatus() {
        return accountstatus;
    }

    public void setAccountstatus(String pAccountstatus) {
        this.accountstatus = pAccountstatus;
    }

    /** The text the item's movement shows. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String pConcept) {
        this.concept = pConcept;
    }

    /** Whether the engine rounds the balance the item moves; the stand-in engine rounds none. */
    public void setRoundbalance(boolean pRoundbalance) {
        this.roundbalance = pRoundbalance;
    }

    /** Whether the balance of the item's category expires with the posting; the stand-in engine keeps it. */
    public void setExpirecategory(boolean pExpirecategory) {
        this.expirecategory = pExpirecategory;
    }

    public void setUpdateDailyProvisionToZero(boolean pUpdateDailyProvisionToZero) {
        this.updateDailyProvisionToZero = pUpdateDailyProvisionToZero;
    }

    public void setNewproduct(String pNewproduct) {
        this.newproduct = pNewproduct;
    }

    public void setTermcode(String pTermcode) {
        this.termcode = pTermcode;
    }

    /** The daily provision the item carries to the balance it moves to. */
    public BigDecimal getTransferDailyProvision() {
        return transferDailyProvision;
    }

    public void setTransferDailyProvision(BigDecimal pTransferDailyProvision) {
        this.transferDailyProvision = pTransferDailyProvision;
    }

    /** The daily rate of the balance the item moves to. */
    public void setDailyRate(BigDecimal pDailyRate) {
        this.dailyRate = pDailyRate;
    }
}
