/*
 * Adds a withdrawal amount to an account's period-control record when the account is enrolled.
 * executeNormal reads the account from the FINANCIERO table and loads its process-date and
 * registration rows. If the registration is marked "1", the amount is taken from the table's VALOR
 * fields. fillAccumulatedBalance then finds the period-control row for the account, company and
 * cut-off date, creating it or updating it through completeFields or updateFields. executeReverse
 * leaves the detail unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountregistration;
import com.torravio.hb.persistence.acco.TaccountregistrationKey;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountperiodcontrol;
import com.torravio.hb.persistence.acco.view.TviewaccountperiodcontrolKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

public class CompleteAccumulatedWithdrawalBalance extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {

        Table financiero = pDetail.findTableByName("FINANCIERO");
        // Only the first record (index 0) supplies the account number; when the table is absent,
        // ccuenta stays null and no lookups run.
        String ccuenta = financiero == null ? null
                : financiero.findRecordByNumber(0).findFieldByName("CUENTA").getStringValue();
        BigDecimal monto = null;
        Tprocessdateaccount tprocessdateaccount = null;
        Taccountregistration taccountregistration = null;

        if (ccuenta != null) {
            TprocessdateaccountKey tprocessdateaccountKey = new TprocessdateaccountKey(ccuenta, pDetail.getCompany());
            tprocessdateaccount = (Tprocessdateaccount) Helper.getBean(Tprocessdateaccount.class,
                    tprocessdateaccountKey);

            // The key uses the default expiry timestamp, so only the currently valid registration
            // row is matched.
            TaccountregistrationKey taccountregistrationKey = new TaccountregistrationKey(ccuenta,
                    pDetail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            taccountregistration = (Taccountregistration) Helper.getBean(Taccountregistration.class,
                    taccountregistrationKey);
        }

        // The flag is compared to "1" ignoring case; any other value, a null flag or a missing
        // registration returns the detail untouched.
        if (financiero != null && taccountregistration != null
                && "1".equalsIgnoreCase(taccountregistration.getMatriculado())) {

            // Each record with a non-null VALOR overwrites monto, so the last one wins: VALOR 10,
            // null, 25 gives 25; if every VALOR is null, monto stays null.
            Iterator iterator = financiero.getRecords().iterator();
            while (iterator.hasNext()) {
                Record record = (Record) iterator.next();
                if (record.findFieldByName("VALOR").getValue() != null) {
                    monto = record.findFieldByName("VALOR").getBigDecimalValue();
                }
            }

            fillAccumulatedBalance(tprocessdateaccount, monto, ccuenta, pDetail);

            return pDetail;
        } else {
            return pDetail;
        }

    }

    private void fillAccumulatedBalance(Tprocessdateaccount tprocessdateaccount, BigDecimal monto, String ccuenta,
            Detail pDetail) throws Exception {

        // The cut-off date from the process-date row chooses which period's control row is read or
        // created.
        Date fcorte = tprocessdateaccount.getFcorte();
        TviewaccountperiodcontrolKey tviewaccountperiodcontrolKey = new TviewaccountperiodcontrolKey(ccuenta,
                pDetail.getCompany(), fcorte);
        Tviewaccountperiodcontrol tviewaccountperiodcontrol = (Tviewaccountperiodcontrol) Helper.getBean(Tviewaccountperiodcontrol.class,
                tviewaccountperiodcontrolKey);

        // A missing row is created with a counter of one; an existing row has its counter and
        // total increased.
        if (tviewaccountperiodcontrol == null) {
            tviewaccountperiodcontrol = new Tviewaccountperiodcontrol(tviewaccountperiodcontrolKey);
            completeFields(tviewaccountperiodcontrol, monto);
        } else {
            updateFields(tviewaccountperiodcontrol, monto);
        }

    }

    private void completeFields(Tviewaccountperiodcontrol tviewaccountperiodcontrol, BigDecimal monto)
            throws Exception {
        tviewaccountperiodcontrol.setPagominimo(monto);
        tviewaccountperiodcontrol.setNumeroretiros(Constant.BD_ONE_INTEGER);
        // A null amount is stored as zero in the running total, while pagominimo receives the null
        // as given.
        tviewaccountperiodcontrol.setAcumuladodividendo(monto == null ? BigDecimal.ZERO : monto);
        Helper.saveOrUpdate(tviewaccountperiodcontrol);

    }

    private void updateFields(Tviewaccountperiodcontrol tviewaccountperiodcontrol, BigDecimal monto) throws Exception {
        tviewaccountperiodcontrol.setPagominimo(monto);
        // The counter and the total grow in place: a row holding 2 withdrawals and 100
        // accumulated, with monto 25, becomes 3 and 125.
        tviewaccountperiodcontrol.setNumeroretiros(tviewaccountperiodcontrol.getNumeroretiros() + Constant.BD_ONE_INTEGER);
        tviewaccountperiodcontrol.setAcumuladodividendo(tviewaccountperiodcontrol.getAcumuladodividendo()
                .add(monto == null ? BigDecimal.ZERO : monto));
        Helper.saveOrUpdate(tviewaccountperiodcontrol);

    }

    /**
     * Reversal performs no undo, so counters and totals written by executeNormal remain.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

}
