/*
 * Issues voucher numbers for unissued holdback vouchers of one month. setInBetweenDates turns ANIO
 * and MES into the first and last day, stores them in instance fields and on the detail.
 * getRetentions then reads those fields to fetch the current unissued vouchers in that window
 * whose account belongs to subsystem '04'. In one transaction, preReport gives each voucher with a
 * matching billing-point range its issue date, authorization, serial and voucher number, and
 * advances the range's serial.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.reports.ReportCommand;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

public class PrintRetention implements ReportCommand {

    /**
     * Both dates are set by setInBetweenDates and read by getRetentions, so preReport must call
     * them in that order.
     */
    private Timestamp fechaDesde;
    
    private Timestamp fechaHasta;


    private static final String HQL_RETENTIONS = "from com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher v "
            + "where v.fdesde between :pFDesde and :pFHasta " 
            + "and v.frealemision is null "
            + "and v.pk.fhasta = :pFExpire " 
            + "and exists(select 1 from com.torravio.hb.persistence.acco.Taccount " 
            + "where pk.ccuenta=v.pk.ccuenta " 
            + "and csubsistema='04' and pk.fhasta=v.pk.fhasta)" ;

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        
        this.setInBetweenDates(pDetail);
        
        List<Taccountholdbackvoucher> retentions = this.getRetentions();
        // A transaction is opened only when there is at least one voucher to update.
        Boolean NoRetentions= retentions.isEmpty();
        if(!NoRetentions){
            Helper.beginTransaction();        
        }
        
        for (Taccountholdbackvoucher taccountholdbackvoucher : retentions) {
            // The billing range is looked up by company, the voucher's work point, the request's
            // origin branch, the voucher's billing document type and the default expiry.
            TrangebillingpointsKey pointsKey = new TrangebillingpointsKey(pDetail.getCompany(), taccountholdbackvoucher.getCpuntotrabajo(), pDetail.getOriginBranch(), taccountholdbackvoucher.getCtipodocumentofacturacion(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            
            Trangebillingpoints trangebillingpoints = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class, pointsKey);
            
            // Vouchers with no matching range keep a null issue date, so a later run still finds
            // them.
            if (trangebillingpoints != null) {
                taccountholdbackvoucher.setFrealemision(ApplicationDates.getDBDate());
                taccountholdbackvoucher.setNumeroautorizacion(trangebillingpoints.getNumeroautorizacion()); 
                taccountholdbackvoucher.setNumeroserie(trangebillingpoints.getSerieactual()); 
                
                String serial = String.valueOf(trangebillingpoints.getSerieactual());
                // Left-pads the serial to nine digits: serial 42 becomes "000000042" and the
                // voucher number becomes the work point, a dash, and that text; longer serials are
                // left as they are.
                while (serial.length() < 9) {
                    serial = "0" + serial;
                } 

                String voucherNumber = taccountholdbackvoucher.getCpuntotrabajo() + "-" + serial;
                taccountholdbackvoucher.setNumerocomprobante(voucherNumber);
                // The serial advances only after it has been copied onto the voucher, so the next
                // voucher issued from this range gets the next number.
                trangebillingpoints.setSerieactual(trangebillingpoints.getSerieactual() + 1L); 
                
                Helper.saveOrUpdate(taccountholdbackvoucher);
                Helper.saveOrUpdate(trangebillingpoints);
            }
        }
        
        if(!NoRetentions){
            // After the commit a new transaction is opened right away, so the caller keeps an open
            // transaction.
            Helper.commitTransaction();
            Helper.beginTransaction(); 
        }

        return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    /**
     * Establece las fechas que se seleccionaron con los combos de
     * año y mes
     * 
     * @param pDetail
     * @throws Exception
     */
    private void setInBetweenDates(Detail pDetail) throws Exception{

        // Builds a year-month-01 string, so the period always starts on the first day of the
        // chosen month.
        String sfechadesde = pDetail.findFieldByName("ANIO").getStringValue()+"-"+pDetail.findFieldByName("MES").getStringValue()+"-01";
        
        Dates fechadesde = new Dates(sfechadesde,CalculationBase.B365365);
        Dates fechahasta = new Dates(sfechadesde,CalculationBase.B365365);
               
        // getActualMaximum gives the real last day of the month, 28 to 31, including leap years.
        fechahasta.setField(Calendar.DATE, fechahasta.getGregorianCalendar().getActualMaximum(Calendar.DATE));

        
        this.fechaDesde=fechadesde.getTimestamp();
        this.fechaHasta=fechahasta.getTimestamp();
        
        pDetail.addField(new Field("R_FECHAI", this.fechaDesde));
        pDetail.addField(new Field("R_FECHAF", this.fechaHasta));
    }
    
    /**
     * Retorna la lista de retenciones
     * 
     * @throws Exception
     */
    private List<Taccountholdbackvoucher> getRetentions() throws Exception {
        UtilHB util = new UtilHB(HQL_RETENTIONS);
        util.setTimestamp("pFDesde", this.fechaDesde);
        // The period ends at the last instant of its final day, so vouchers dated later that day are included.
        Calendar finPeriodo = Calendar.getInstance();
        finPeriodo.setTime(this.fechaHasta);
        finPeriodo.set(Calendar.HOUR_OF_DAY, 23);
        finPeriodo.set(Calendar.MINUTE, 59);
        finPeriodo.set(Calendar.SECOND, 59);
        finPeriodo.set(Calendar.MILLISECOND, 0);
        Timestamp hasta = new Timestamp(finPeriodo.getTimeInMillis());
        // setNanos replaces the whole fractional second, so the bound lands on the last nanosecond
        // of 23:59:59.
        hasta.setNanos(999999999);
        util.setTimestamp("pFHasta", hasta);
        util.setTimestamp("pFExpire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return util.getList(false);
    }

}
