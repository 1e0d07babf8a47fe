// Stand-in for the platform's lookups of general data.
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;

public final class SqlHelper {

    private static final SqlHelper INSTANCE = new SqlHelper();

    private SqlHelper() {
    }

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** The current accounting date of a company's branch. */
    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
        UtilHB utilHB = new UtilHB("from Taccountingdatebranch where cpersona_compania = :company"
                + " and csucursal = :branch and fhasta = :expiry");
        utilHB.setInteger("company", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setTimestamp("expiry", ApplicationDates.getDefaultExpiryTimestamp());
        return (Taccountingdatebranch) utilHB.getObject();
    }

    /** The definition of a transaction, or null when it is not defined. */
    public Transactionid getTransactionid(String pSubsystem, String pTransaction, String pVersion) throws Exception {
        return (Transactionid) Helper.getBean(Transactionid.class, new TransactionidKey(pSubsystem, pTransaction, pVersion));
    }

    /** The definition of a currency (its decimals), or null when it is not defined. */
    public Tcurrencyid getTcurrencyid(String pCurrency) throws Exception {
        return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
    }
}
