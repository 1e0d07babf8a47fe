// Stand-in for the platform's base of the approval of an account-opening request: the request, its number and sequence, the company and the account approval opens.
package com.torravio.solicitude.common;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;

public abstract class AbstractApproval {

    private Detail request;
    private Integer company;
    private Long solicitudeNumber;
    private Integer internalSequence;
    private String accountnumber;
    private Taccount taccount;

    public Detail getRequest() {
        return request;
    }

    public void setRequest(Detail pRequest) {
        this.request = pRequest;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer pCompany) {
        this.company = pCompany;
    }

    public Long getSolicitudeNumber() {
        return solicitudeNumber;
    }

    public void setSolicitudeNumber(Long pSolicitudeNumber) {
        this.solicitudeNumber = pSolicitudeNumber;
    }

    public Integer getInternalSequence() {
        return internalSequence;
    }

    public void setInternalSequence(Integer pInternalSequence) {
        this.internalSequence = pInternalSequence;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    public void setAccountnumber(String pAccountnumber) {
        this.accountnumber = pAccountnumber;
    }

    public Taccount getTaccount() {
        return taccount;
    }

    public void setTaccount(Taccount pTaccount) {
        this.taccount = pTaccount;
    }
}
