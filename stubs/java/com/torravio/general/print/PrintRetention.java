// Stand-in for the platform's printing of a withholding certificate: the voucher the detail names
// (account NUMEROCTA, subaccount R_SUBCUENTA, person F4PersonaCliente) is emitted on the database date.
package com.torravio.general.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.processor.report.ReportCommand;

public class PrintRetention extends ReportCommand {

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        Taccountholdbackvoucher retention = getRetention(pDetail);
        if (retention != null) {
            retention.setFrealemision(ApplicationDates.getDBDate());
            Helper.saveOrUpdate(retention);
        }
        return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

    /** The current voucher the detail names, or null. */
    public Taccountholdbackvoucher getRetention(Detail pDetail) throws Exception {
        TaccountholdbackvoucherKey key = new TaccountholdbackvoucherKey(pDetail.findFieldByName("NUMEROCTA").getStringValue(),
                BeanManager.convertObject(pDetail.findFieldByName("R_SUBCUENTA").getValue(), Integer.class),
                BeanManager.convertObject(pDetail.findFieldByName("F4PersonaCliente").getValue(), Integer.class),
                pDetail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccountholdbackvoucher) Helper.getBean(Taccountholdbackvoucher.class, key);
    }
}
