package com.torravio.view.common;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of cancelling an account: its available capital with the passive interest provisioned
 * and not yet capitalized, and the tariff the cancelling transaction charges on that value.
 */
public class ObtainAmountCancel {

    /** Interest and available capital of the last getAmountCapitalice. */
    public BigDecimal vAmountInteres = Constant.BD_ZERO;
    public BigDecimal vAmountDisponible = Constant.BD_ZERO;

    /**
     * The value to cancel (index 0) and the tariff on it (index 1) of the items with a tariff of the
     * request's transaction; null without an account.
     */
    public List<BigDecimal> getAmount(Detail pDetail, Taccount pTaccount) throws Exception {
        if (pTaccount == null) {
            return null;
        }
        BigDecimal balance = getAmountCapitalice(pTaccount);
        FinancialRequest request = pDetail.toFinancialRequest();
        BigDecimal tariff = Constant.BD_ZERO;
        for (Titemdefinition item : new Transaction(pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion())
                .getTitemsdefinition()) {
            if (item.getTienetarifario() != null && item.getTienetarifario().compareTo("0") != 0) {
                tariff = tariff.add(new Tariff(pTaccount, request, item.getPk().getRubro(), balance).calculate());
            }
        }
        List<BigDecimal> values = new ArrayList<BigDecimal>();
        values.add(balance);
        values.add(tariff);
        return values;
    }

    /**
     * The available capital of the account's current balances with the interest its passive
     * interest balance holds at the accounting date, rounded to two decimals.
     */
    public BigDecimal getAmountCapitalice(Taccount pTaccount) throws Exception {
        AccountBalances balances = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
        this.vAmountDisponible = balances.getAvailable();
        Tbalance interest = balances.getTbalances().getBalanceByCategory(BalanceTypes.PASIVE_INTEREST.getCategory(), 0, 0,
                pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
        this.vAmountInteres = interest == null ? Constant.BD_ZERO
                : BalanceHelper.getProvisionBalance(interest, RequestData.getDetail().getAccountingDate(), false)
                        .divide(Constant.BD_ONE, 2, RoundingMode.HALF_UP);
        return this.vAmountDisponible.add(this.vAmountInteres);
    }
}
