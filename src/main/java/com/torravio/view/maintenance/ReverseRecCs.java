package com.torravio.view.maintenance;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;

/**
 * Reverses the movements that the check's message MENSAJEREVERSO posted, each on the other side
 * under the request's message, and leaves the number of the request's last movement in
 * SECUENCIAMOVIMIENTO, after which a later posting of the request numbers its own.
 */
public class ReverseRecCs extends MaintenanceCommand
{

    public static final String SELECT_SECUENCIA = "select max(t.pk.stransaccion) from com.torravio.hb.persistence.fin.Tmovement t"
        + " where t.pk.numeromensaje = :nummen ";

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Detail reverse = pDetail.cloneMe();
        reverse.setMessageidreverse(pDetail.findFieldByName("MENSAJEREVERSO").getStringValue());
        new MaintenanceProcessor().executeReverse(reverse);

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_SECUENCIA);
        utilHB.setString("nummen", pDetail.getMessageId());
        Number sequence = (Number) utilHB.getObject();
        pDetail.findFieldByNameCreate("SECUENCIAMOVIMIENTO").setValue(sequence == null ? "0" : sequence.toString());
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }
}
