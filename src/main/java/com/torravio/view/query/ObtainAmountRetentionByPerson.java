/*
 * Fills in the amount fields of a funds-retention form for a person, but only when the requested
 * action is the funds-retention action. execute checks ACCION through isFundsRetention. On a match
 * it reads the document, order number and person code from the same Detail and passes them to
 * addAmount. addAmount fetches the retention through ProvidenceHelper and copies its amounts back
 * into the Detail. Any other action returns the Detail untouched.
 */
package com.torravio.view.query;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.maintenance.ActionBlockedTypes;
import com.torravio.view.maintenance.blocked.helper.ProvidenceHelper;

public class ObtainAmountRetentionByPerson extends QueryCommand {

    private boolean isFundsRetention(String accion) throws Exception {

        return accion.compareTo(ActionBlockedTypes.FUNDSRETENTION.getType()) == 0;

    }

    public Detail execute(Detail detail) throws Exception {

        String accion = detail.findFieldByNameCreate("ACCION")
                .getStringValue();
        // findFieldByNameCreate guarantees a field but not a value; replacing a null value keeps
        // compareTo in isFundsRetention from throwing.
        accion = accion != null ? accion : "";

        boolean isfundsRetention = isFundsRetention(accion);

        if (isfundsRetention) {

            String documento = detail.findFieldByNameCreate("DOCUMENTO")
                    .getStringValue();
            String numerooficio = detail.findFieldByNameCreate("NUMOFICIO")
                    .getStringValue();
            // The three lookup keys are passed on exactly as read from the Detail, with no
            // validation.
            Integer cpersona = detail.findFieldByNameCreate("CODIGOPERSONA")
                    .getIntegerValue();

            this.addAmount(detail, documento, cpersona, numerooficio);
        }


        return detail;
    }

    private void addAmount(Detail detail, String documento, Integer cpersona,String numerooficio) {
        Tpersonfundsretention retention = ProvidenceHelper.getInstance()
                .obtainPersonFundsRetention(cpersona, documento, numerooficio);

        // Without a matching retention no field is written, so earlier values remain. With a
        // match, each of the original, pending and retained amounts is written twice, once to its
        // main field and once to an AUX copy.
        if (retention != null) {
            detail.findFieldByNameCreate("MONTOINTERVENIR").setValue(
                    retention.getMontooriginal());
            detail.findFieldByNameCreate("MONTOPENDIENTE").setValue(
                    retention.getMontopendiente());
            detail.findFieldByNameCreate("MONTORETENIDO").setValue(
                    retention.getMontoretenido());

            detail.findFieldByNameCreate("MONTOINTERVENIRAUX").setValue(
                    retention.getMontooriginal());
            detail.findFieldByNameCreate("MONTOPENDIENTEAUX").setValue(
                    retention.getMontopendiente());
            detail.findFieldByNameCreate("MONTORETENIDOAUX").setValue(
                    retention.getMontoretenido());

        }
    }

}
