/*
 * Fills the provisioned passive interest and award interest for accounts listed in the TCUENTA
 * table into the detail fields INTERESPASIVO and INTERESPASIVOPREMIO. For each record that carries
 * an account number, the current account row is loaded and its balances as of the accounting date
 * are built. For each of the two categories, the matching balance row's provision up to that date
 * is then computed. Records without CCUENTA are left as they came.
 */
package com.torravio.view.query.balance;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;

/**
 * Obtiene el interes pasivo y el interes pasivo de premio provisionados de las cuentas.
 * Para los registros que no tienen CAMPO(CCUENTA) se devuelve toda la misma data como llega
 */
public class ObtainCurrentPeriodInterest extends QueryCommand {

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table tcuenta = pDetail.findTableByName("TCUENTA");
        BigDecimal interesadicional = null;
        interesadicional = BigDecimal.ZERO;
        for (Record rec : tcuenta.getRecords()) {
            String ccuenta = rec.findFieldByName("CCUENTA").getStringValue();
            if (ccuenta != null) {
                // The key uses the default expiry timestamp and the requesting company to select
                // the account's current row.
                TaccountKey tcuentallave = new TaccountKey(ccuenta,
                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                        pDetail.getCompany());
                Taccount tcuentapersona = (Taccount) Helper.getBean(
                        Taccount.class, tcuentallave);
                AccountBalances cuentabalance = new AccountBalances(
                        tcuentapersona, pDetail.getAccountingDate());
                try {
                    // The row is looked up by category, with two zeros and the account's branch,
                    // office and currency as the remaining lookup values.
                    Tbalance tb = (Tbalance) cuentabalance.getTbalances()
                            .getBalanceByCategory(
                                    BalanceTypes.PASIVE_INTEREST
                                            .getCategory(), 0, 0,
                                    tcuentapersona.getCsucursal(),
                                    tcuentapersona.getCoficina(),
                                    tcuentapersona.getCmoneda());
                    BigDecimal ip = BalanceHelper.getProvisionBalance(tb,
                            pDetail.getAccountingDate(), false);
                    // The field is created on the detail rather than on the record, so with
                    // several accounts the values from the one processed last remain.
                    pDetail.findFieldByNameCreate("INTERESPASIVO").setValue(ip);
                } catch (NullPointerException e) {
                    TorravioLogger.getLogger().debug(e);
                    pDetail.findFieldByNameCreate("INTERESPASIVO").setValue(
                            BigDecimal.ZERO);
                }

                // The award interest is read the same way in its own try block, so a failure in
                // one category leaves the other value intact.
                try {
                    Tbalance tbp = (Tbalance) cuentabalance.getTbalances()
                            .getBalanceByCategory(
                                    BalanceTypes.AWARD_INTEREST.getCategory(), 0,
                                    0, tcuentapersona.getCsucursal(),
                                    tcuentapersona.getCoficina(),
                                    tcuentapersona.getCmoneda());
                    BigDecimal ipp = BalanceHelper.getProvisionBalance(tbp,
                            pDetail.getAccountingDate(), false);
                    pDetail.findFieldByNameCreate("INTERESPASIVOPREMIO").setValue(
                            ipp);
                } catch (NullPointerException e) {
                    TorravioLogger.getLogger().debug(e);
                    pDetail.findFieldByNameCreate("INTERESPASIVOPREMIO").setValue(
                            BigDecimal.ZERO);
                }
            }
        }
        return pDetail;
    }

}
