/*
 * Stops a transaction when a batch-control row already exists for the company, subsystem,
 * transaction and current database accounting date. It counts matching Tcontrolbatchprocess rows
 * and throws SOL016 on a count above zero. Otherwise the detail passes through unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ControlBatch extends MaintenanceCommand {

    private static final String HQL_DATECONTABLE = "select count(pk.cpersona_compania) from com.torravio.hb.persistence.batch.Tcontrolbatchprocess T "
            + "where T.pk.cpersona_compania=:vPerson and T.pk.csubsistema=:vSubsystem and "
            + "T.pk.ctransaccion=:vTransaction and T.pk.fcontable=:vContableDate ";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DATECONTABLE);
        utilHB.setInteger("vPerson", detail.getCompany());
        utilHB.setString("vSubsystem", detail.getSubsystem());
        utilHB.setString("vTransaction", detail.getTransaction());
        // The accounting date is the database date, so the check applies only to runs recorded for
        // the current day.
        utilHB.setDate("vContableDate", ApplicationDates.getInstance().getDataBaseDate());
        Long vRegisters = (Long) utilHB.getObject();
        // Any count above zero, even 1, raises SOL016 with the subsystem and transaction in the
        // message.
        if(vRegisters>0){
            throw new TorravioException("SOL016","PROCESO DE FIN DE DIA YA EJECUTADA PARA LA TRANSACCION {0}{1}",detail.getSubsystem(),detail.getTransaction());
        }
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
