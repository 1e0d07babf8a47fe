// Stand-in for the platform's request header, shared by the detail and the financial request.
package com.torravio.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeneralRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Header attributes, kept in the order they are written. */
    protected static final String[] HEADER = {"company", "user", "language", "originbranch", "originoffice",
        "accountingdate", "subsystem", "transaction", "version", "channel", "messageid", "messageidreverse",
        "reverse", "type", "sessionid", "terminal", "role", "ipaddress", "processtype", "external"};

    private final Map<String, String> header = new LinkedHashMap<String, String>();

    protected Map<String, String> getHeader() {
        return header;
    }

    public void copyHeaderTo(GeneralRequest pRequest) {
        pRequest.header.putAll(header);
    }

    private Integer intHeader(String pName) {
        String value = header.get(pName);
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    protected void setHeader(String pName, Object pValue) {
        if (pValue == null) {
            header.remove(pName);
        } else {
            header.put(pName, pValue.toString());
        }
    }

    public Integer getCompany() {
        return intHeader("company");
    }

    public void setCompany(Integer pCompany) {
        setHeader("company", pCompany);
    }

    public String getUser() {
        return header.get("user");
    }

    public void setUser(String pUser) {
        setHeader("user", pUser);
    }

    public String getLanguage() {
        return header.get("language");
    }

    public Integer getOriginbranch() {
        return intHeader("originbranch");
    }

    public Integer getOriginBranch() {
        return getOriginbranch();
    }

    public void setOriginbranch(Integer pBranch) {
        setHeader("originbranch", pBranch);
    }

    public void setOriginBranch(Integer pBranch) {
        setOriginbranch(pBranch);
    }

    public Integer getOriginoffice() {
        return intHeader("originoffice");
    }

    public Integer getOriginOffice() {
        return getOriginoffice();
    }

    public void setOriginoffice(Integer pOffice) {
        setHeader("originoffice", pOffice);
    }

    public void setOriginOffice(Integer pOffice) {
        setOriginoffice(pOffice);
    }

    public java.sql.Date getAccountingDate() {
        String value = header.get("accountingdate");
        return value == null ? null : java.sql.Date.valueOf(value);
    }

    public java.sql.Date getAccountingdate() {
        return getAccountingDate();
    }

    public void setAccountingDate(Date pDate) {
        setHeader("accountingdate", pDate == null ? null : new java.sql.Date(pDate.getTime()));
    }

    public String getSubsystem() {
        return header.get("subsystem");
    }

    public void setSubsystem(String pSubsystem) {
        setHeader("subsystem", pSubsystem);
    }

    public String getTransaction() {
        return header.get("transaction");
    }

    public void setTransaction(String pTransaction) {
        setHeader("transaction", pTransaction);
    }

    public String getVersion() {
        return header.get("version");
    }

    public void setVersion(String pVersion) {
        setHeader("version", pVersion);
    }

    public String getChannel() {
        return header.get("channel");
    }

    /** The session of the request; a file's batch loader names its batch there (LOTE-UCI). */
    public String getSessionid() {
        return header.get("sessionid");
    }

    public String getMessageid() {
        return header.get("messageid");
    }

    public String getMessageId() {
        return getMessageid();
    }

    public void setMessageid(String pMessageid) {
        setHeader("messageid", pMessageid);
    }

    public void setMessageId(String pMessageid) {
        setMessageid(pMessageid);
    }

    public String getMessageidreverse() {
        return header.get("messageidreverse");
    }

    public void setMessageidreverse(String pMessageid) {
        setHeader("messageidreverse", pMessageid);
    }

    public String getReverse() {
        return header.get("reverse");
    }

    public void setReverse(String pReverse) {
        setHeader("reverse", pReverse);
    }

    public String getType() {
        return header.get("type");
    }

    public void setType(String pType) {
        setHeader("type", pType);
    }

    /** The kind of process that sends the request (for example a batch's), from the header processtype. */
    public String getProcessType() {
        return header.get("processtype");
    }

    /** The role of the user who sends the request. */
    public Integer getRole() {
        return intHeader("role");
    }

    /** Whether the request comes from outside the platform, from the header external="1". */
    public boolean isExternalTransaction() {
        return "1".equals(header.get("external"));
    }

    public String getTerminal() {
        return header.get("terminal");
    }

    public void setTerminal(String pTerminal) {
        setHeader("terminal", pTerminal);
    }

    public void setSessionid(String pSessionid) {
        setHeader("sessionid", pSessionid);
    }

    public String getIpaddress() {
        return header.get("ipaddress");
    }

    public void setIpaddress(String pIpaddress) {
        setHeader("ipaddress", pIpaddress);
    }
}
