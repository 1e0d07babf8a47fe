/*
 * Stamps the current request's message id onto each row referenced in the Detail's
 * TGIROSTRANSFERENCIASAUTORIZADO table. For each record it loads the current version by its
 * sequence number and the default expiry timestamp, sets numeromensaje and saves it.
 * executeReverse changes nothing.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AddMessageNumber extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        // A missing table means there is nothing to update.
        Table tbl = detail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        if (tbl != null) {
            for (Record rec : tbl.getRecords()) {
                // Pending session changes are flushed before each record's lookup and save.
                Helper.flushTransaction();
                // findFieldByNameCreate supplies the field even when the record lacks it.
                Long stranfer = rec.findFieldByNameCreate("SGIROTRANSFERENCIAAUTORIZADO").getLongValue();
                TautorizertransferdraftKey key = new TautorizertransferdraftKey(stranfer, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP) ;
                Tautorizertransferdraft bean = (Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class, key);
                bean.setNumeromensaje(detail.getMessageId());
                Helper.saveOrUpdate(bean);
            }
        }
        return detail;
    }
    
    @Override
    public Detail executeReverse(Detail detail) {
        return detail;
    }
}
