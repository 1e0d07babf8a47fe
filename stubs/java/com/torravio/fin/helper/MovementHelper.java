// Stand-in for the platform's movement lookups.
package com.torravio.fin.helper;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tmovement;

import java.util.List;

public class MovementHelper {

    /**
     * The movements of a message that are not reversed yet; a message with none cannot be
     * reversed.
     */
    @SuppressWarnings("unchecked")
    public List<Tmovement> getReverseMovements(String pMessageId) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tmovement t where t.pk.numeromensaje = :message"
                + " and t.numeromensaje_reverso is null order by t.pk.stransaccion");
        utilHB.setString("message", pMessageId);
        List<Tmovement> movements = (List<Tmovement>) utilHB.getList(false);
        if (movements.isEmpty()) {
            throw new TorravioException("FIN001", "NO EXISTEN MOVIMIENTOS A REVERSAR DEL MENSAJE {0}", pMessageId);
        }
        return movements;
    }
}
