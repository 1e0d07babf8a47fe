// Stand-in for the platform's tax of an amount of an account: the general tariff (TTARIFARIOGENERAL)
// of the first item of the request's transaction that has one with a percent.
package com.torravio.general.query;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;

public class CalculateTaxes {

    private Tariff rate;

    /** The tax on the amount of the account; zero when no item of the transaction has a percent. */
    public BigDecimal executeNormal(FinancialRequest pRequest, String pAccount, BigDecimal pAmount) throws Exception {
        Taccount taccount = new AccountHelper().getAccount(pRequest.getCompany(), pAccount);
        if (taccount == null) {
            throw new TorravioException("FIN003", "CUENTA {0} NO EXISTE", pAccount);
        }
        Transaction transaction = new Transaction(pRequest.getSubsystem(), pRequest.getTransaction(), pRequest.getVersion());
        for (Titemdefinition item : transaction.getTitemsdefinition()) {
            Tariff tariff = new Tariff(taccount, pRequest, item.getPk().getRubro(), pAmount);
            if (tariff.getAbstractTariff().getPorcentaje() != null) {
                this.rate = tariff;
                return tariff.calculate();
            }
        }
        return Constant.BD_ZERO;
    }

    /** The tariff the last tax was computed with. */
    public Tariff getRate() {
        return rate;
    }
}
