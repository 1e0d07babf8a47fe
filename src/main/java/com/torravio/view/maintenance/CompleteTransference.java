/*
 * Fills the ordering bank code on every record of TGIROSTRANSFERENCIASAUTORIZADO. It first checks
 * that the table and field exist, then looks up the transfer row whose person is the company. The
 * bank code from that row's key is written to each record. If no row is found, it stops with error
 * DVI225.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.service.Tjuridicalchanneltransfer;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

public class CompleteTransference extends MaintenanceCommand {

    /**
     * Query parameters are vCpersona, the company as a person code, and v_timestamp, which
     * restricts the match to unexpired rows.
     */
    public static String HQL_CODIGO = "from com.torravio.hb.persistence.service.Tjuridicalchanneltransfer T "
            + "where T.pk.cpersona=:vCpersona and pk.fhasta =:v_timestamp ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        VerifyControlField verifyControlField = new VerifyControlField();

        verifyControlField.existTable(pDetail, "TGIROSTRANSFERENCIASAUTORIZADO");
        verifyControlField.existFieldInTable(pDetail, "TGIROSTRANSFERENCIASAUTORIZADO", "CODIGOBANCOORDENANTE");

        // The company code is converted to Integer because the query binds vCpersona as an
        // integer.
        Integer vCodigoCompany = (Integer) BeanManager.convertObject(pDetail.getCompany(), Integer.class);
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CODIGO);
        utilHB.setInteger("vCpersona", vCodigoCompany);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tjuridicalchanneltransfer tjuridicalchanneltransfer = (Tjuridicalchanneltransfer) utilHB.getObject();
        // A missing transfer row stops the operation with DVI225 before any record is changed.
        if (tjuridicalchanneltransfer == null) {
            throw new TorravioException("DVI225", "CODIGO DEL BANCO ORDENANTE NO SE ENCUENTRA REGISTRADO PARA EL CPERSONA {0}",new Object []{vCodigoCompany});
        }
        
        Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        // Every record receives the same bank code, replacing whatever value it held.
        for (Record rec : tabla.getRecords()) {
            rec.findFieldByName("CODIGOBANCOORDENANTE").setValue(tjuridicalchanneltransfer.getPk().getCodigobanco());
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
