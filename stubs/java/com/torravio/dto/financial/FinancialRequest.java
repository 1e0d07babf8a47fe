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
    private String mode;
    private Integer sequencemovement;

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

    public String getOrigintransactionsubsystem() {
        return origintransactionsubsystem;
    }

    public String getOrigintransactioncode() {
        return origintransactioncode;
    }

    public String getOrigintransactionversion() {
        return origintransactionversion;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean pBatch) {
        this.batch = pBatch;
    }

    /** The mode of the posting: N normal. */
    public void setMode(String pMode) {
        this.mode = pMode;
    }

    /** The sequence of the first movement the posting writes (by default the next of its message). */
    public void setSequencemovement(Integer pSequencemovement) {
        this.sequencemovement = pSequencemovement;
    }

    public Integer getSequencemovement() {
        return sequencemovement;
    }

    /** A copy with its own list of items. */
    public FinancialRequest cloneMe() {
        FinancialRequest copy = new FinancialRequest(this);
        copy.origintransactionsubsystem = origintransactionsubsystem;
        copy.origintransactioncode = origintransactioncode;
        copy.origintransactionversion = origintransactionversion;
        copy.processdate = processdate;
        copy.batch = batch;
        copy.mode = mode;
        copy.sequencemovement = sequencemovement;
        copy.items = new ArrayList<ItemRequest>(items);
        return copy;
    }
}
