// Stand-in for the platform's financial request: the header of a posting and its items.
package com.torravio.dto.financial;

import com.torravio.dto.GeneralRequest;

import java.util.ArrayList;
import java.util.List;

public class FinancialRequest extends GeneralRequest {

    private static final long serialVersionUID = 1L;

    private List<ItemRequest> items = new ArrayList<ItemRequest>();
    private java.sql.Date processdate;
    private String origintransactionsubsystem;
    private String origintransactioncode;
    private String origintransactionversion;
    private boolean batch;
    private Integer sequencemovement;
    private String mode;
    private String document;
    private String description;
    private Integer reasonaccount;
    private Integer reasonstatus;
    private String accountingconcept;
    private boolean calculateprovision;
    private boolean completecoupleaccountingcode;
    private java.sql.Date valuedate;
    private Integer newaccountoffice;
    private Integer newaccountbranch;
    private String beneficiaryname;
    private String area;
    private String newproduct;

    /** A request with the header of another, posting on its accounting date for its transaction. */
    public FinancialRequest(GeneralRequest pRequest) {
        pRequest.copyHeaderTo(this);
        this.processdate = pRequest.getAccountingDate();
        this.origintransactionsubsystem = pRequest.getSubsystem();
        this.origintransactioncode = pRequest.getTransaction();
        this.origintransactionversion = pRequest.getVersion();
    }

    public List<ItemRequest> getItems() {
        return items;
    }

    public void addItem(ItemRequest pItem) {
        items.add(pItem);
    }

    public void cleanItems() {
        items.clear();
    }

    public java.sql.Date getProcessdate() {
        return processdate;
    }

    public void setProcessdate(java.sql.Date pProcessdate) {
        this.processdate = pProcessdate;
    }

    /** The date the posting takes value from. */
    public void setValuedate(java.sql.Date pValuedate) {
        this.valuedate = pValuedate;
    }

    public void setOrigintransactionsubsystem(String pOrigintransactionsubsystem) {
        this.origintransactionsubsystem = pOrigintransactionsubsystem;
    }

    public void setOrigintransactioncode(String pOrigintransactioncode) {
        this.origintransactioncode = pOrigintransactioncode;
    }

    public void setOrigintransactionversion(String pOrigintransactionversion) {
        this.origintransactionversion = pOrigintransactionversion;
    }

    public String getOrigintransactionsubsystem() {
        return origintransactionsubsystem;
    }

    public String getOrigintransactioncode() {
        return origintransactioncode;
    }

    public String getOrigintransactionversion() {
        return origintransactionversion;
    }

    /** The sequence after which this request's movements are numbered. */
    public Integer getSequencemovement() {
        return sequencemovement;
    }

    public void setSequencemovement(Integer pSequencemovement) {
        this.sequencemovement = pSequencemovement;
    }

    /** How the engine posts it; the stand-in engine posts every mode alike. */
    public void setMode(String pMode) {
        this.mode = pMode;
    }

    public String getMode() {
        return mode;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String pDocument) {
        this.document = pDocument;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    /** The reason of the change of status of the account the request cancels or closes. */
    public Integer getReasonaccount() {
        return reasonaccount;
    }

    public void setReasonaccount(Integer pReasonaccount) {
        this.reasonaccount = pReasonaccount;
    }

    /** The reason of the status a check's posting gives it (a protest's reason). */
    public void setReasonstatus(Integer pReasonstatus) {
        this.reasonstatus = pReasonstatus;
    }

    /** Whether the posting computes provisions; the stand-in engine computes none. */
    public void setCalculateprovision(boolean pCalculateprovision) {
        this.calculateprovision = pCalculateprovision;
    }

    /** The office of an account the posting opens. */
    public void setNewaccountoffice(Integer pNewaccountoffice) {
        this.newaccountoffice = pNewaccountoffice;
    }

    /** The branch of an account the posting opens. */
    public void setNewaccountbranch(Integer pNewaccountbranch) {
        this.newaccountbranch = pNewaccountbranch;
    }

    /** The name of the beneficiary of a transfer. */
    public void setBeneficiaryname(String pBeneficiaryname) {
        this.beneficiaryname = pBeneficiaryname;
    }

    /** The area the request comes from. */
    public void setArea(String pArea) {
        this.area = pArea;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean pBatch) {
        this.batch = pBatch;
    }

    /** A copy of the request without its items, for another posting of the same message. */
    public FinancialRequest cloneMe() {
        FinancialRequest copy = new FinancialRequest(this);
        copy.origintransactionsubsystem = origintransactionsubsystem;
        copy.origintransactioncode = origintransactioncode;
        copy.origintransactionversion = origintransactionversion;
        copy.processdate = processdate;
        copy.batch = batch;
        copy.sequencemovement = sequencemovement;
        copy.mode = mode;
        copy.document = document;
        copy.description = description;
        copy.reasonaccount = reasonaccount;
        copy.reasonstatus = reasonstatus;
        copy.calculateprovision = calculateprovision;
        copy.valuedate = valuedate;
        return copy;
    }

    /** The accounting concept of the posting; null takes the transaction's own. */
    public void setAccountingconcept(String pAccountingconcept) {
        this.accountingconcept = pAccountingconcept;
    }

    public void setAccountingdate(java.sql.Date pAccountingdate) {
        setAccountingDate(pAccountingdate);
    }

    public void setNewproduct(String pNewproduct) {
        this.newproduct = pNewproduct;
    }

    /** Whether the posting completes the accounting code of each item's couple. */
    public void setCompletecoupleaccountingcode(boolean pCompletecoupleaccountingcode) {
        this.completecoupleaccountingcode = pCompletecoupleaccountingcode;
    }
}
