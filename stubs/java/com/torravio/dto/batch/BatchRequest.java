// Stand-in for the platform's batch request: the company, dates, transaction and account of a step of the end of day.
package com.torravio.dto.batch;

import java.io.Serializable;
import java.sql.Date;

public class BatchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer company;
    private String account;
    private String subsystem;
    private Date accountingdate;
    private Date nextaccountingdate;
    private Date previousaccountingdate;
    private String transactionSubsystem;
    private String transactionCode;
    private String transactionversion;
    private String debitCardNumber;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer pCompany) {
        this.company = pCompany;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String pAccount) {
        this.account = pAccount;
    }

    /** The subsystem of the accounts processed. */
    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String pSubsystem) {
        this.subsystem = pSubsystem;
    }

    public Date getAccountingdate() {
        return accountingdate;
    }

    public void setAccountingdate(Date pAccountingdate) {
        this.accountingdate = pAccountingdate;
    }

    public Date getNextaccountingdate() {
        return nextaccountingdate;
    }

    public void setNextaccountingdate(Date pNextaccountingdate) {
        this.nextaccountingdate = pNextaccountingdate;
    }

    public Date getPreviousaccountingdate() {
        return previousaccountingdate;
    }

    public void setPreviousaccountingdate(Date pPreviousaccountingdate) {
        this.previousaccountingdate = pPreviousaccountingdate;
    }

    public String getTransactionSubsystem() {
        return transactionSubsystem;
    }

    public void setTransactionSubsystem(String pTransactionSubsystem) {
        this.transactionSubsystem = pTransactionSubsystem;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String pTransactionCode) {
        this.transactionCode = pTransactionCode;
    }

    public String getTransactionversion() {
        return transactionversion;
    }

    public void setTransactionversion(String pTransactionversion) {
        this.transactionversion = pTransactionversion;
    }

    /** The free parameter of the step (the card or lot data it is given). */
    public String getDebitCardNumber() {
        return debitCardNumber;
    }

    public void setDebitCardNumber(String pDebitCardNumber) {
        this.debitCardNumber = pDebitCardNumber;
    }
}
