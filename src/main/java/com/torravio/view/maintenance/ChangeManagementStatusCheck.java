/*
 * Records a check number on a transfer/draft authorization row and sets its status to "PRO". The
 * row is loaded by SECUENCIA plus the default expiry timestamp, and numerodocumento is taken from
 * NUMCHEQUE before saving. Without a check number it raises DVI115 instead.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeManagementStatusCheck extends MaintenanceCommand
{

    public Detail executeNormal(Detail pDetail) throws Exception
    {

        Long solicitud = (Long) BeanManager.convertObject(pDetail.findFieldByName("SECUENCIA").getLongValue(),Long.class);
        String numerodocumento = (String) BeanManager.convertObject( pDetail.findFieldByName("NUMCHEQUE").getStringValue(),String.class);
        // Only null is rejected; an empty string passes and is stored.
        if(numerodocumento!=null)
        {
            TautorizertransferdraftKey tgirostransferkey = new TautorizertransferdraftKey(solicitud,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The bean is used right away, so this path expects a row to exist for the given
            // sequence and expiry timestamp.
            Tautorizertransferdraft tgirostransfer = (Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class, tgirostransferkey);
            tgirostransfer.setNumerodocumento(numerodocumento);
            tgirostransfer.setEstatusgirotransferencia("PRO");
            Helper.saveOrUpdate(tgirostransfer);

        }
        else
        {
            throw new TorravioException("DVI115", "REQUIERE UN NUMERO DE CHEQUE PARA EJECUTAR LA TRANSACCION.", new Object[] {});
        }

        return pDetail;

    }

    /**
     * Reverse does not restore the previous document number or status.
     */
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
