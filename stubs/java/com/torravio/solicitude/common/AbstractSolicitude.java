// Stand-in for the platform's base of an account-opening request: the request, its number, company, product, currency and account, its rate categories and a log.
package com.torravio.solicitude.common;

import com.torravio.dto.management.Detail;

import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractSolicitude {

    private final Logger log = Logger.getLogger(getClass());

    private Detail request;

    private Long solicitudenumber;

    private Integer company;

    private String subsystem;

    private String productGroup;

    private String product;

    private String currency;

    private String accountnumber;

    private List<Tcategoryratesolicitude> categoryRates;

    public Logger getLog() {
        return log;
    }

    public Detail getRequest() {
        return request;
    }

    public void setRequest(Detail pRequest) {
        this.request = pRequest;
    }

    public Long getSolicitudenumber() {
        return solicitudenumber;
    }

    public void setSolicitudenumber(Long pSolicitudenumber) {
        this.solicitudenumber = pSolicitudenumber;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer pCompany) {
        this.company = pCompany;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String pSubsystem) {
        this.subsystem = pSubsystem;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String pProductGroup) {
        this.productGroup = pProductGroup;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String pProduct) {
        this.product = pProduct;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String pCurrency) {
        this.currency = pCurrency;
    }

    public List<Tcategoryratesolicitude> getTCategoryRateSolicitude() {
        return categoryRates;
    }

    public void setTCategoryRateSolicitude(List<Tcategoryratesolicitude> pCategoryRates) {
        this.categoryRates = pCategoryRates;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    public void setAccountnumber(String pAccountnumber) {
        this.accountnumber = pAccountnumber;
    }
}
