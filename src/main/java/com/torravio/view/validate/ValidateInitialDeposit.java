package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcurrencyviewcaption;
import com.torravio.hb.persistence.acco.view.TcurrencyviewcaptionKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;

/* valida el deposito inicial de una cuenta contra el minimo de apertura
 * del producto y almacena el valor en Tviewaccount.depositoinicial */
public class ValidateInitialDeposit extends MaintenanceCommand {

    /**
     * Checks the opening deposit only the first time. Once depositoinicial is stored, later runs
     * skip the check and keep the first amount.
     */
    public Detail executeNormal(Detail detail) throws Exception {

        String ccuenta = detail.findFieldByNameCreate("CUENTALIBRETA").getStringValue();
        BigDecimal valor = detail.findFieldByNameCreate("_TOTALDEPOSITO").getBigDecimalValue();

        Taccount taccount = new GeneralHelper().getTaccount(ccuenta, detail.getCompany());

        /* obtenemos la definicion por moneda del producto de Tcurrencyviewcaption */

        TcurrencyviewcaptionKey currencyviewcaptionKey = new TcurrencyviewcaptionKey(
                taccount.getPk().getCpersona_compania(),
                taccount.getCsubsistema(),
                taccount.getCgrupoproducto(),
                taccount.getCproducto(),
                taccount.getCtipobanca(),
                taccount.getCmoneda(),
                ApplicationDates.getDefaultExpiryTimestamp());

        // The key uses the default expiry timestamp, so only the current currency definition of
        // the product is read.
        Tcurrencyviewcaption currencyviewcaption = (Tcurrencyviewcaption) Helper.getBean(Tcurrencyviewcaption.class, currencyviewcaptionKey);

        Tviewaccount viewaccount = ViewHelper.getInstance().getTviewAccount(detail.getCompany(), ccuenta);

        //validamos si no se ha cargado anteriormente el deposito inicial
        if (viewaccount.getDepositoinicial() == null) {
            //verificar que se depositen al menos el deposito inicial
            //para permitir que continue el proceso
            BigDecimal minimoApertura = currencyviewcaption.getMinimoapertura();

            // Only a deposit strictly below the minimum is rejected. With a minimum of 100.00, a
            // deposit of 100.00 passes and 99.99 throws DVI233.
            if (minimoApertura.compareTo(valor) > 0) {
                throw new TorravioException("DVI233", "MONTO DEPOSITADO NO ES SUFICIENTE PARA EL REQUERIDO POR EL PRODUCTO {0}", new Object[]{minimoApertura});

            } else {

                //almacenamos el monto del primer deposito
                viewaccount.setDepositoinicial(valor);
                Helper.saveOrUpdate(viewaccount);
            }

        }

        return detail;

    }

    /**
     * Does nothing on reverse, so a stored depositoinicial stays in place.
     */
    public Detail executeReverse(Detail detail) throws Exception {

        return detail;

    }

}
