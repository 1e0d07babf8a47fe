/*
 * Rejects an operation when the account's available balance on the database date exceeds the
 * maximum balance configured for the account's product and currency. The limit comes from one HQL
 * query that joins the current account row to its product-currency caption row. The reverse pass
 * does nothing.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;

public class ValidateMaximumBalance extends MaintenanceCommand {

    /**
     * The join matches on company, subsystem, product group, product, banking type and currency,
     * and both sides must carry the default expiry date, so only current rows take part. A
     * matching row whose saldomaximo is null yields 9999999999999 as the limit.
     */
    private String HQL_MAXIMUMBALANCE =
            "SELECT coalesce(b.saldomaximo,9999999999999) "
                    + "FROM   com.torravio.hb.persistence.acco.Taccount a, "
                    + "com.torravio.hb.persistence.acco.view.Tcurrencyviewcaption b "
                    + "WHERE a.pk.cpersona_compania = :cpersona_compania "
                    + "  AND a.pk.ccuenta = :ccuenta "
                    + "  AND a.pk.fhasta = :fhasta "
                    + "  AND a.pk.cpersona_compania = b.pk.cpersona_compania "
                    + "  AND a.csubsistema = b.pk.csubsistema "
                    + "  AND a.cgrupoproducto = b.pk.cgrupoproducto "
                    + "  AND a.cproducto = b.pk.cproducto "
                    + "  AND a.ctipobanca = b.pk.ctipobanca "
                    + "  AND a.cmoneda = b.pk.cmoneda "
                    + "  AND b.pk.fhasta = :fhasta ";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        BigDecimal accountBalance;
        String ccuenta;
        BigDecimal maximumBalance;

        ccuenta = detail.findFieldByNameCreate("CCUENTA").getStringValue();

        Taccount taccount = new GeneralHelper().getTaccount(ccuenta, detail.getCompany());

        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getInstance().getDataBaseDate());
        accountBalance = accountBalances.getAvailable();

        maximumBalance = getMaximumBalance(detail.getCompany(), ccuenta);

        // Only a balance strictly above the limit fails. With a limit of 5000, an available
        // balance of 5000 passes and 5000.01 throws DVI128 showing 5000.
        if (accountBalance.compareTo(maximumBalance) > 0) {
            throw new TorravioException("DVI128", "MONTO MAXIMO DIARIO DEFINIDO ES MAYOR AL PERMITIDO {0}", new Object[]{maximumBalance});
        }

        return detail;
    }

    private BigDecimal getMaximumBalance(Integer cpersona_compania, String cuenta) throws Exception {
        BigDecimal maximum = Constant.BD_ZERO;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_MAXIMUMBALANCE);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("ccuenta", cuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // A null query result falls back to zero, so executeNormal then rejects any positive
        // available balance.
        maximum = (BigDecimal) utilHB.getObject();
        if (maximum != null)
            return maximum;
        return Constant.BD_ZERO;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
