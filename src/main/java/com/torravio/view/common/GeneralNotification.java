package com.torravio.view.common;

import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.sql.Timestamp;

/**
 * Notifies a user of the view subsystem with a message, as the module's jobs notify an officer:
 * the fields _USER_NOTIFY&lt;user&gt;, CLASSNAME_USER_NOTIFY&lt;user&gt; and MESSAGE_USER_NOTIFY&lt;user&gt;
 * on the request in course, which the platform delivers to the user.
 */
public class GeneralNotification {

    /**
     * Notifies pUsuario of pMensaje, about the transaction pSubsistema pTransaccion pVersion of
     * message pNumeromensaje of company pCompania processed at pFecha.
     */
    public void notificacion(String pSubsistema, String pTransaccion, Integer pCompania, String pUsuario, Timestamp pFecha,
            String pMensaje, int pPrioridad, String pVersion, String pNumeromensaje) throws Exception {
        Detail detail = RequestData.getDetail();
        Field userField = new Field("_USER_NOTIFY" + pUsuario, pUsuario);
        detail.addField(userField);
        detail.addField(new Field("CLASSNAME" + userField.getName(), this.getClass().getCanonicalName()));
        detail.addField(new Field("MESSAGE" + userField.getName(), pMensaje));
    }
}
