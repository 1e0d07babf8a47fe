/*
 * Fills FPROXIMOPAGO, the next payment date, on every record of TGIROSTRANSFERENCIAS. Recurring
 * orders, those with CFRECUENCIA greater than 0, get a date computed from the accounting date, the
 * frequency and the requested day. Other orders take the date part of FVENCIMIENTO. executeReverse
 * changes nothing.
 */
package com.torravio.view.maintenance.transfer;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.control.Frequences;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CompleteTransferOrPayment extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String sdate = null;
        Date accountingdate = pDetail.getAccountingDate();
        Date paiddate = null;

        Table tbldata = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
        // Without the table the detail is returned unchanged.
        if (tbldata != null) {
            for (Record rec : tbldata.getRecords()) {
                if (rec != null) {

                    Integer frequence = rec.findFieldByName("CFRECUENCIA").getIntegerValue();
                    if (frequence.intValue() > 0) {
                        Integer day = rec.findFieldByName("DIA").getIntegerValue();
                        paiddate = this.getNextPaidDate(frequence, day, accountingdate);
                    } else {
                        // The first ten characters must be in yyyy-mm-dd form, or Date.valueOf
                        // throws IllegalArgumentException.
                        sdate = rec.findFieldByName("FVENCIMIENTO").getStringValue().substring(0, 10);
                        paiddate = Date.valueOf(sdate);
                    }

                    // Creates the field when the record lacks it.
                    rec.findFieldByNameCreate("FPROXIMOPAGO").setValue(paiddate);

                }
            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

    /**
     * If the requested day has not yet passed this month and exists in this month, the date stays
     * in the same month on that day. For example, accounting day 10 with requested day 15 gives
     * day 15 of the same month, and requested day 10 keeps day 10.
     */
    private Date getNextPaidDate(Integer pFrequency, Integer pDay, Date pAccountingdate) throws Exception {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(pAccountingdate);
        // The number of days for the frequency, used only by non-monthly orders.
        Integer days = Frequences.getFrequences(pFrequency).getFrecuency();
        Integer maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if ((calendar.get(Calendar.DAY_OF_MONTH) <= pDay) && (maxDay >= pDay)) {
           calendar.set(Calendar.DAY_OF_MONTH, pDay);
        } else {
            // Otherwise it moves ahead by the frequency's days, or by one calendar month for
            // monthly orders. Only monthly orders are then
            // pinned to the requested day, limited to the last day of the month (day 31 becomes 30
            // in a 30-day month).
            if (Frequences.MENSUAL.getCode().compareTo(pFrequency) == 0) {
                calendar.add(Calendar.MONTH, 1);
            } else {
                // Non-monthly orders keep whatever day this addition lands on. For example,
                // accounting day 20 with a 7-day frequency gives day 27.
                calendar.add(Calendar.DAY_OF_YEAR, days);
            }

            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            pDay = pDay > maxDay ? maxDay : pDay;
            if (Frequences.MENSUAL.getCode().compareTo(pFrequency) == 0) {
                calendar.set(Calendar.DAY_OF_MONTH, pDay);
            }
        }
        // Converts to java.sql.Date, keeping the time of day taken from the accounting date.
        return new Date(calendar.getTime().getTime());
    }

}
