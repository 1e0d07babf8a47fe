package com.torravio.view.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;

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

    /** Notifies the officer who approves an observed debit of the account that it waits for him. */
    public void notificacionTobservableViewAccount(Tobservableviewaccount pObservable) throws Exception {
        notificacion(pObservable, pObservable.getCusuario_oficialobservo());
    }

    /** Notifies the account's officer of an observed debit of the account. */
    public void notificacionOficialCuenta(Tobservableviewaccount pObservable) throws Exception {
        notificacion(pObservable, new AccountHelper().getAccount(pObservable.getPk().getCpersona_compania(),
                pObservable.getPk().getCcuenta_debito()).getCusuario_oficialcuenta());
    }

    /** Notifies the user who processes a routed transaction of the account that it waits for him. */
    public void notificacionTrouteviewaccount(Trouteviewaccount pRoute) throws Exception {
        notificacionOficialCuenta(pRoute, pRoute.getCusuario_procesa());
    }

    /** Notifies the account's officer pOficialCuenta of a routed transaction of the account. */
    public void notificacionOficialCuenta(Trouteviewaccount pRoute, String pOficialCuenta) throws Exception {
        notificacion(pRoute.getCsubsistema_transaccion(), pRoute.getCtransaccion(), pRoute.getPk().getCpersona_compania(), pOficialCuenta,
                ApplicationDates.getDBTimestamp(), "TRN: " + pRoute.getCsubsistema_transaccion() + pRoute.getCtransaccion()
                        + pRoute.getVersiontransaccion() + " CUENTA: " + pRoute.getPk().getCcuenta_debito() + " R: EN RUTA ", 0,
                pRoute.getVersiontransaccion(), pRoute.getNumeromensaje());
    }

    private void notificacion(Tobservableviewaccount pObservable, String pUsuario) throws Exception {
        notificacion(pObservable.getCsubsistema(), pObservable.getCtransaccion(), pObservable.getPk().getCpersona_compania(), pUsuario,
                ApplicationDates.getDBTimestamp(), "TRN: " + pObservable.getCsubsistema() + pObservable.getCtransaccion() + " CUENTA: "
                        + pObservable.getPk().getCcuenta_debito() + " R: OBSERVADA ", 0, null, null);
    }
}
