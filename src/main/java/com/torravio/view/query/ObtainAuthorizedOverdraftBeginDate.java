/*
 * Narrows the accounting-date criterion of the TMOVIMIENTOS query so that it starts at the begin
 * date of an account's balance row. execute reads the account and category criteria and asks
 * getBalance for the matching current balance row. If a row exists and its account-currency
 * balance is null or non-zero, FCONTABLE is rewritten as a between condition from that row's start
 * date to the default expiry date. Otherwise the criteria stay as they were received.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.query.QueryCommand;

public class ObtainAuthorizedOverdraftBeginDate extends QueryCommand {
    private static final long serialVersionUID = 1L;
    /**
     * Filters on account, company, category and current version, keeps partitions from the bound
     * set in getBalance upward, and keeps only rows whose principal is 0.
     */
    private static final String HQL_AUTSOO = " from com.torravio.hb.persistence.fin.Tbalance t " 
                                           + " where t.pk.ccuenta = :account " 
                                           + " and t.pk.cpersona_compania = :cia  "
                                           + " and t.pk.fhasta = :v_timestamp " 
                                           + " and t.pk.particion >= :partition " 
                                           + " and t.pk.categoria = :categ " 
                                           + " and t.principal = 0 ";
    public Detail execute(Detail pDetail) throws Exception {
        final Integer cia = pDetail.getCompany();
        String cuenta = (String) pDetail.findTableByName("TMOVIMIENTOS").findCriterionByName("CCUENTA").getValue();
        String categoria=(String) pDetail.findTableByName("TMOVIMIENTOS").findCriterionByName("CATEGORIA").getValue();
        
        final Tbalance balance = this.getBalance(cia,cuenta,categoria);

        // A balance of exactly zero leaves FCONTABLE unchanged, and so does a missing row; a null
        // balance is handled like a non-zero one.
        if (balance != null && (balance.getSaldomonedacuenta() == null
                || balance.getSaldomonedacuenta().compareTo(Constant.BD_ZERO) != 0)) {
            // Built by string concatenation, so both dates appear in their toString form inside
            // date(...).
            String condition="between date("+balance.getFinicio()+") and date("+ApplicationDates.getDefaultExpiryDate()+")";
            pDetail.findTableByName("TMOVIMIENTOS").findCriterionByName("FCONTABLE").setValue(condition);
            return pDetail;
        }
        return pDetail;
    }

    /**
     * Binds the account, company, category, partition bound and current expiry timestamp, then
     * returns the single result of getObject; execute treats a null result as no change.
     */
    public Tbalance getBalance(final Integer pCompany, final String pAccount, final String pCategoria) throws Exception {
        Tbalance balance = null;
        final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainAuthorizedOverdraftBeginDate.HQL_AUTSOO);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setString("categ", pCategoria);
        // Only a lower partition bound is applied; there is no upper one.
        utilHB.setString("partition", "299912");
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        balance = (Tbalance) utilHB.getObject();
        return balance;
    }
}
