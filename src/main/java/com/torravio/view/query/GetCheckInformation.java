/*
 * Adds check statistics to the first record of the E-SALDOS table for the account given by the
 * CCUENTA criterion of TCUENTA. These are counts of protested, revoked and returned checks whose
 * first status lies in the last year, the pending receivable total, and the number of returned
 * local and remittance deposits. execute sets the shared cuenta and record fields before calling
 * the helpers. Each helper runs one read-only HQL statement through UtilHB, and every result is
 * stored on the record as a string.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.check.CheckStatusTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

public class GetCheckInformation extends QueryCommand {

    private final static String EXPIREDATE = "expiredate";

    /**
     * Account number and target record, both set by execute and read by every helper.
     */
    private String cuenta = null;

    private Record record = null;

    private final static String HQL_CHECK_BY_STATUS = "select count(*) from com.torravio.hb.persistence.acco.view.Tcheck t WHERE t.pk.ccuenta = :ctacheck "
            + "AND t.cestatuscheque = :checkstatus "
            + "AND t.fprimerestatus between :ayearagodate and :nowdate "
            + "and fhasta=:expiredate";

    private final static String HQL_TOTALCOBRAR = "select sum(t.montopendiente) from com.torravio.hb.persistence.acco.receive.Treceiveaccount t "
            + "WHERE t.pk.ccuenta= :cta and fhasta=:expiredate ";

    private final static String HQL_CHEQHESLOCDEV = "select count(*) from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount t WHERE t.ccuenta = :ctalocal "
            + "AND t.devuelto = '1' ";

    private final static String HQL_CHEQUESREMDEV = "select count(*) from com.torravio.hb.persistence.acco.view.Tremitcheckaccount t WHERE t.ccuenta = :ctaremit "
            + "AND t.devuelto = '1' ";

    public Detail execute(Detail pDetail) throws Exception {
        Dates auxdate = new Dates(ApplicationDates.getInstance().getDataBaseDate());
        // Shifts the database date back 365 to give the lower bound of the one-year window used by
        // the status counts.
        auxdate.addYearBased(- 365);
        Date ayearagodate = auxdate.getDate();
        
        this.cuenta = (String)pDetail.findTableByName("TCUENTA").findCriterionByName("CCUENTA").getValue();
        Iterator<?> records = pDetail.findTableByAlias("E-SALDOS").getRecords().iterator();
        // Only the first E-SALDOS record is filled. With no record the detail is returned
        // unchanged and no query runs.
        this.record = records.hasNext() ? (Record) records.next() : null;
        if (this.record == null) {
            return pDetail;
        }
        // Each count comes from the same query with a different status code taken from
        // CheckStatusTypes.
        this.record.findFieldByNameCreate("PROTESTOS").setValue(getChecksCount(ayearagodate, CheckStatusTypes.PROTESTED.getStatus()).toString());
        this.record.findFieldByNameCreate("REVOCADOS").setValue(getChecksCount(ayearagodate, CheckStatusTypes.REVOKED.getStatus()).toString());
        this.record.findFieldByNameCreate("DEVUELTOS").setValue(getChecksCount(ayearagodate, CheckStatusTypes.RETURN.getStatus()).toString());
        
        this.getReceiveAccount();
        // The two counts are turned into BigDecimal through their string form and added. For
        // example, 2 local and 3 remittance returns give DEPDEVUELTOS "5".
        BigDecimal localreturncount = new BigDecimal("" + this.getLocalCheckReturnedCount());
        BigDecimal remitreturncount = new BigDecimal("" + this.getRemitCheckReturnedCount());
        BigDecimal total = localreturncount.add(remitreturncount);
        this.record.findFieldByNameCreate("DEPDEVUELTOS").setValue(total.toString());
        return pDetail;
    }

    private Object getChecksCount(Date ayearagodate, String pCheckStatus) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CHECK_BY_STATUS);
        utilHB.setString("ctacheck", this.cuenta);
        utilHB.setString("checkstatus", pCheckStatus);
        utilHB.setDate("ayearagodate", ayearagodate);
        utilHB.setDate("nowdate", ApplicationDates.getInstance().getDataBaseDate());
        utilHB.setDate(EXPIREDATE, ApplicationDates.getDefaultExpiryDate());
        utilHB.setReadonly(true);
        return utilHB.getObject();
    }

    /**
     * A sum over no matching rows returns null, which is stored as "0".
     */
    private void getReceiveAccount() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TOTALCOBRAR);
        utilHB.setString("cta", this.cuenta);
        utilHB.setDate(EXPIREDATE, ApplicationDates.getDefaultExpiryDate());
        utilHB.setReadonly(true);
        Object result = utilHB.getObject();
        if (result != null) {
            this.record.findFieldByNameCreate("CTASCOBRAR").setValue(result.toString());
        } else {
            this.record.findFieldByNameCreate("CTASCOBRAR").setValue("0");
        }
    }

    /**
     * Unlike the status counts, the returned-deposit counts have no date window or expiry filter,
     * so they cover the account's whole history.
     */
    private Object getLocalCheckReturnedCount() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CHEQHESLOCDEV);
        utilHB.setString("ctalocal", this.cuenta);
        utilHB.setReadonly(true);
        return utilHB.getObject();
    }

    private Object getRemitCheckReturnedCount() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CHEQUESREMDEV);
        utilHB.setString("ctaremit", this.cuenta);
        utilHB.setReadonly(true);
        return utilHB.getObject();
    }

}
