// Stand-in for the platform's tariff engine: the general tariff of an item of the request's
// transaction (TTARIFARIOGENERAL) charges its percent of the amount, or its minimum when it has no
// percent; an item with no tariff charges nothing in the account's currency.
package com.torravio.fin.tariff;

import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.tariff.Tgeneraltariff;
import com.torravio.hb.persistence.tariff.TgeneraltariffKey;
import com.torravio.common.Helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Tariff {

    private final Tgeneraltariff tariff;
    private final BigDecimal amount;

    public Tariff(Taccount pTaccount, FinancialRequest pRequest, Integer pItem, BigDecimal pAmount) throws Exception {
        Tgeneraltariff found = (Tgeneraltariff) Helper.getBean(Tgeneraltariff.class, new TgeneraltariffKey(
                pRequest.getSubsystem(), pRequest.getTransaction(), pItem, ApplicationDates.getDefaultExpiryTimestamp()));
        if (found == null) {
            found = new Tgeneraltariff();
            found.setCobrominimo(Constant.BD_ZERO);
        }
        if (found.getCmoneda() == null) {
            found.setCmoneda(pTaccount.getCmoneda());
        }
        this.tariff = found;
        this.amount = pAmount;
    }

    /** The charge on the amount. */
    public BigDecimal calculate() {
        if (tariff.getPorcentaje() == null) {
            return tariff.getCobrominimo() == null ? Constant.BD_ZERO : tariff.getCobrominimo();
        }
        return amount.multiply(tariff.getPorcentaje()).divide(Constant.BD_ONE_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /** The tariff found, with the currency it charges in. */
    public Tgeneraltariff getAbstractTariff() {
        return tariff;
    }
}
