/*
 * Sends a notification when a routed view-account record reaches a decision. executeNormal takes
 * the record of table TCUENTASVISTAENRUTA and reads its account, transaction, company, user,
 * message number and route status. For APR or NEG it builds a short text and passes it to
 * GeneralNotification; other statuses send nothing. executeReverse does nothing, and both methods
 * return the Detail unchanged.
 */
package com.torravio.view.observable;

import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.GeneralNotification;

import java.sql.Timestamp;
import java.util.Iterator;

public class GenerateNotification extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        GeneralNotification gn = new GeneralNotification();
        Record rec = null;
        // Only the first record is used, and an empty table returns the detail without notifying.
        Iterator<Record> it = pDetail.findTableByName("TCUENTASVISTAENRUTA")
                .getRecords()
                .iterator();
        if (it.hasNext()) {
            rec = it.next();
        }
        if (rec == null) {
            return pDetail;
        }
        String cuenta = (String) rec.findFieldByName("CCUENTA_DEBITO").getValue();
        String subsistema = (String) rec.findFieldByName("CSUBSISTEMA_TRANSACCION").getValue();
        String transaccion = (String) rec.findFieldByName("CTRANSACCION").getValue();
        String versionTransaccion = (String) rec.findFieldByName("VERSIONTRANSACCION").getValue();
        // The company arrives as a String and is parsed, so a non-numeric value throws
        // NumberFormatException.
        Integer personaCompania = Integer.valueOf((String) rec.findFieldByName("CPERSONA_COMPANIA").getValue());
        String usuario = (String) rec.findFieldByName("CUSUARIO_INGRESA").getValue();
        Timestamp fechaProceso = ApplicationDates.getInstance().getDataBaseTimestamp();

        String result = (String) rec.findFieldByName("ESTATUSRUTA").getValue();
        String numeromensaje = (String) rec.findFieldByName("NUMEROMENSAJE").getValue();

        if (result.compareTo("APR") == 0) {
            // The transaction code is concatenated without separators. For example, subsystem 04,
            // transaction 1000 and version 01 with account 123 give "TRN: 04100001 CUENTA: 123 R:
            // APROBADO ".
            String mensaje = "TRN: " + subsistema + transaccion + versionTransaccion + " CUENTA: " + cuenta
                    + " R: APROBADO ";
            gn.notificacion(subsistema, transaccion, personaCompania, usuario, fechaProceso, mensaje, 0,
                    versionTransaccion, numeromensaje);
        } else if (result.compareTo("NEG") == 0) { // SOLO ENVIAR CUANDO SEA
                                                   // NEGADO Y NO CUANDO SEA
                                                   // INGRESO
            String mensaje = "TRN: " + subsistema + transaccion + versionTransaccion + " CUENTA: " + cuenta
                    + " R: NEGADO ";
            gn.notificacion(subsistema, transaccion, personaCompania, usuario, fechaProceso, mensaje, 0,
                    versionTransaccion, numeromensaje);
        }
        return pDetail;

    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // There is nothing to undo, because executeNormal only sends a message.
        return pDetail;
    }
}
