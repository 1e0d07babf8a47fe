// Stand-in for the platform's lookups of financial definitions: transactions, events, categories,
// currencies, frequencies and rates, each the current row of its table.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.TcategorydetailKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.gene.TsubsystemcategorygroupKey;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.TgeneralrateKey;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.hb.persistence.tariff.TreferentialratesKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.trans.TsubsystemtransactioneventKey;

import java.math.BigDecimal;

public final class FinancialHelper {

    private static final FinancialHelper INSTANCE = new FinancialHelper();

    private FinancialHelper() {
    }

    public static FinancialHelper getInstance() {
        return INSTANCE;
    }

    public Transactionid getTransactionid(String pSubsystem, String pTransaction, String pVersion) {
        return (Transactionid) Helper.getBean(Transactionid.class, new TransactionidKey(pSubsystem, pTransaction, pVersion));
    }

    /** The transaction that a subsystem runs for an event of the company. */
    public Tsubsystemtransactionevent getTsubsystemtransactionevent(String pSubsystem, String pEvent, Integer pCompany) {
        return (Tsubsystemtransactionevent) Helper.getBean(Tsubsystemtransactionevent.class,
                new TsubsystemtransactioneventKey(pEvent, pSubsystem, pCompany, ApplicationDates.getDefaultExpiryTimestamp()));
    }

    /** The categories of a subsystem whose expired balances are transferred. */
    @SuppressWarnings("unchecked")
    public java.util.List<com.torravio.hb.persistence.fin.Tcategorytransfer> getTcategorytransfer(String pSubsystem) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tcategorytransfer t where t.pk.csubsistema = :subsystem");
        utilHB.setString("subsystem", pSubsystem);
        return utilHB.getList(false);
    }

    /** The balances a category's transfer moves. */
    @SuppressWarnings("unchecked")
    public java.util.List<com.torravio.hb.persistence.fin.Tcategorytransferdetail> getTcategorytransferdetail(String pCategory, String pGroup)
            throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tcategorytransferdetail t where t.pk.categoria = :category"
                + " and t.pk.cgrupobalance = :group");
        utilHB.setString("category", pCategory);
        utilHB.setString("group", pGroup);
        return utilHB.getList(false);
    }

    /** An accounting classification of a subsystem. */
    public com.torravio.hb.persistence.gene.Taccountingclassificationid getTaccountingclassificationid(String pSubsystem,
            String pClassification) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.gene.Taccountingclassificationid t where t.pk.csubsistema = :subsystem"
                + " and t.pk.cclasificacioncontable = :classification");
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("classification", pClassification);
        return (com.torravio.hb.persistence.gene.Taccountingclassificationid) utilHB.getObject();
    }

    /** The maturations of the categories of a subsystem. */
    @SuppressWarnings("unchecked")
    public java.util.List<com.torravio.hb.persistence.fin.Tcategorymaturation> getTcategorymaturation(String pSubsystem) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tcategorymaturation t where t.pk.csubsistema = :subsystem");
        utilHB.setString("subsystem", pSubsystem);
        return utilHB.getList(false);
    }

    /** The term ranges of an accounting classification for an account and operation status. */
    @SuppressWarnings("unchecked")
    public java.util.List<com.torravio.hb.persistence.gene.Tclassificationrange> getTclassificationrange(String pSubsystem,
            String pClassification, String pStatus, String pOperationStatus) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.gene.Tclassificationrange t where t.pk.csubsistema = :subsystem"
                + " and t.pk.cclasificacioncontable = :classification and t.pk.cestatuscuenta = :status"
                + " and t.pk.cestadooperacion = :operation order by t.plazodesde");
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("classification", pClassification);
        utilHB.setString("status", pStatus);
        utilHB.setString("operation", pOperationStatus);
        return utilHB.getList(false);
    }

    /** The processing dates of an account (its cut and capitalization dates). */
    public Tprocessdateaccount getTprocessdateaccount(String pAccount, Integer pCompany) {
        return TransactionHelper.getTransactionData().getTprocessdateaccount(pAccount, pCompany);
    }

    /** The current accounting date of a company's branch. */
    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
        return SqlHelper.getInstance().getAccountingdate(pCompany, pBranch);
    }

    /** The accounting date after pDate of a company's branch: the next day from Monday to Friday (no holidays here). */
    public java.sql.Date getNextAccountingdate(Integer pCompany, Integer pBranch, java.util.Date pDate) {
        return getHoldCheckDate(pBranch, pCompany, pDate, 1);
    }

    /** The accounting date pDays working days after pDate of a company's branch. */
    public java.sql.Date getNextTrueAccountingDate(Integer pCompany, Integer pBranch, java.util.Date pDate, Long pDays) {
        return getHoldCheckDate(pBranch, pCompany, pDate, pDays.intValue());
    }

    /**
     * The date a check held pDays working days from pDate is released: each day from Monday to
     * Friday counts; the stand-in knows no holidays of the branch.
     */
    public java.sql.Date getHoldCheckDate(Integer pBranch, Integer pCompany, java.util.Date pDate, Integer pDays) {
        java.time.LocalDate date = new java.sql.Date(pDate.getTime()).toLocalDate();
        for (int days = pDays; days > 0;) {
            date = date.plusDays(1);
            if (date.getDayOfWeek().getValue() <= 5) {
                days--;
            }
        }
        return java.sql.Date.valueOf(date);
    }

    /** The consult setting of a transaction for the request's company: its current row, else null. */
    public com.torravio.hb.persistence.trans.Tconsulttransactioncompany getTconsulttransactioncompany(String pSubsystem,
            String pTransaction, String pVersion) {
        return (com.torravio.hb.persistence.trans.Tconsulttransactioncompany) Helper.getBean(
                com.torravio.hb.persistence.trans.Tconsulttransactioncompany.class,
                new com.torravio.hb.persistence.trans.TconsulttransactioncompanyKey(com.torravio.common.RequestData.getDetail().getCompany(),
                        pSubsystem, pTransaction, pVersion, ApplicationDates.getDefaultExpiryTimestamp()));
    }

    /** The current template of a company's receivables of the given code. */
    public com.torravio.hb.persistence.acco.receive.Templetereceiveaccount getTempletereceiveaccount(Integer pCompany, Integer pCode) {
        return (com.torravio.hb.persistence.acco.receive.Templetereceiveaccount) Helper.getBean(
                com.torravio.hb.persistence.acco.receive.Templetereceiveaccount.class,
                new com.torravio.hb.persistence.acco.receive.TempletereceiveaccountKey(pCompany, pCode,
                        ApplicationDates.getDefaultExpiryTimestamp()));
    }

    public Tcurrencyid getTcurrencyid(String pCurrency) {
        return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
    }

    public Tfrecuencyid getTfrecuencyid(Integer pFrecuency) {
        return (Tfrecuencyid) Helper.getBean(Tfrecuencyid.class, pFrecuency);
    }

    /** A balance group. */
    public Tbalancegroupid getBalancegroup(String pBalancegroup) {
        return (Tbalancegroupid) Helper.getBean(Tbalancegroupid.class, pBalancegroup);
    }

    public Tcategorydetail getCategory(String pCategory, String pBalancegroup, Integer pCompany) {
        return (Tcategorydetail) Helper.getBean(Tcategorydetail.class, new TcategorydetailKey(pCategory, pBalancegroup, pCompany));
    }

    public Tsubsystemcategorygroup getTsubsystemcategorygroup(String pCategory, String pBalancegroup, String pSubsystem,
            Integer pCompany) {
        return (Tsubsystemcategorygroup) Helper.getBean(Tsubsystemcategorygroup.class,
                new TsubsystemcategorygroupKey(pCategory, pBalancegroup, pSubsystem, pCompany));
    }

    /** The past-due category of a category of a subsystem. */
    public Tsubsystemcategorygroupdefault getTsubsystemcategorygroupdefault(String pCategory, String pBalancegroup,
            String pSubsystem) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault t"
                + " where t.pk.categoria = :category and t.pk.cgrupobalance = :group and t.pk.csubsistema = :subsystem");
        utilHB.setString("category", pCategory);
        utilHB.setString("group", pBalancegroup);
        utilHB.setString("subsystem", pSubsystem);
        return (Tsubsystemcategorygroupdefault) utilHB.getObject();
    }

    /** The rate of a general rate table for a category; the amount and term do not select in the stand-in. */
    public Tgeneralrate getTgeneralRatetariff(String pRatetariff, Integer pCompany, String pCategory,
            String pBalancegroup, String pCurrency, BigDecimal pAmount, Integer pTerm) {
        return (Tgeneralrate) Helper.getBean(Tgeneralrate.class, new TgeneralrateKey(pRatetariff, pCompany, pCategory,
                pBalancegroup, pCurrency, ApplicationDates.getDefaultExpiryTimestamp()));
    }

    /** The rate of the account's product for a category whose amount and term ranges hold the given ones. */
    public Tproductratetariff getTproductratetariff(Taccount pTaccount, String pCategory, String pBalancegroup,
            BigDecimal pAmount, Integer pTerm) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.tariff.Tproductratetariff t"
                + " where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem"
                + " and t.pk.cgrupoproducto = :group and t.pk.cproducto = :product and t.pk.cmoneda = :currency"
                + " and t.pk.categoria = :category and t.pk.cgrupobalance = :balancegroup and t.pk.fhasta = :expiry"
                + " and (t.montominimo is null or t.montominimo <= :amount) and (t.montomaximo is null or t.montomaximo >= :amount)"
                + " and (t.plazominimo is null or t.plazominimo <= :term) and (t.plazomaximo is null or t.plazomaximo >= :term)");
        utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
        utilHB.setString("subsystem", pTaccount.getCsubsistema());
        utilHB.setString("group", pTaccount.getCgrupoproducto());
        utilHB.setString("product", pTaccount.getCproducto());
        utilHB.setString("currency", pTaccount.getCmoneda());
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalancegroup);
        utilHB.setTimestamp("expiry", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setBigDecimal("amount", pAmount);
        utilHB.setInteger("term", pTerm);
        return (Tproductratetariff) utilHB.getObject();
    }

    public Treferentialrates getTreferencialrates(Integer pCompany, String pReferentialrate, String pCurrency) {
        return (Treferentialrates) Helper.getBean(Treferentialrates.class, new TreferentialratesKey(pCompany,
                pReferentialrate, pCurrency, ApplicationDates.getDefaultExpiryTimestamp()));
    }
}
