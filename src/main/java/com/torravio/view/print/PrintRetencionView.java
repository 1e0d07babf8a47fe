/*
 * For the month in R_MESANIO, scrolls over current holdback vouchers that are not voided, not yet
 * issued, have a positive withheld value and carry one of three source-concept codes. For each
 * voucher it writes the account, subaccount and person onto the detail and runs the parent's
 * preReport with them. postReport expires the voucher that the parent returns for the detail.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;

import java.util.Calendar;

import org.hibernate.ScrollableResults;

/**
 * Extends com.torravio.general.print.PrintRetention, not the class with the same name in this
 * package.
 */
public class PrintRetencionView extends com.torravio.general.print.PrintRetention {


    /**
     * The mmyyyy text of fdesde is compared with a number, so its leading zero does not matter.
     */
    private final String HQL_RETENCIONES = "from com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher ret " +
                            "where to_char (ret.fdesde, 'mmyyyy') = to_number(:mesanio)  and ret.anulada != '1' " +
                            " and ret.cconceptoretencionfuente in ('323B2','323B1','323A') and ret.pk.fhasta=:fhasta and " +
                            "ret.frealemision is null and ret.valorretenido > 0 " ; 


    @Override
    public Detail preReport(Detail detail) throws Exception {

        Calendar fecha = Calendar.getInstance();
        fecha.setTime(detail.findFieldByName("R_MESANIO").getRealDateValue());
        UtilHB utilHB = new UtilHB(HQL_RETENCIONES);
        // The month is not zero-padded: month 3 with year Y gives "3" followed by Y, which as a
        // number equals the mmyyyy text "03" followed by Y.
        utilHB.setString("mesanio", Integer.toString(fecha.get(Calendar.MONTH) + 1 ) + Integer.toString(fecha.get(Calendar.YEAR)) ); 
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
        ScrollableResults rsRet = utilHB.getScroll();
        
        try {
        while(rsRet.next()){
            Object ret = rsRet.get()[0];
            Taccountholdbackvoucher retencion = (Taccountholdbackvoucher) ret;
            detail.findFieldByNameCreate("NUMEROCTA").setValue(retencion.getPk().getCcuenta());
            detail.findFieldByNameCreate("R_SUBCUENTA").setValue(retencion.getPk().getSubcuenta());
            detail.findFieldByNameCreate("F4PersonaCliente").setValue(retencion.getPk().getCpersona());
            // The same detail fields are overwritten for each voucher before the parent runs, so
            // after the loop they hold the last voucher's values.
            super.preReport(detail); 
            
        }
        } finally {
            rsRet.close();
        }
        return detail;
   }


    @Override
    public Detail postReport(Detail detail) throws Exception { 
        Taccountholdbackvoucher retencion = super.getRetention(detail);
        if (retencion != null)
            Helper.expire(retencion);
        return detail;
    }
}
