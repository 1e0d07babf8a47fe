package com.torravio.view.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.common.hb.UtilHB;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of cancelling an account: its available capital with the interest its accrual categories
 * (ACC) hold at the accounting date, and the tariff of the cancelling transaction on that value.
 */
public class ObtainAmountCancel {

    /** Interest accrued, set by getAmountCapitalice. */
    public BigDecimal vAmountInteres = Constant.BD_ZERO;

    /** Available capital, set by getAmountCapitalice. */
    public BigDecimal vAmountDisponible = Constant.BD_ZERO;

    private static final String HQL_TARIFFITEMS = "from com.torravio.hb.persistence.trans.Titemdefinition t"
            + " where t.pk.csubsistema = :subsystem and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version"
            + " and t.tienetarifario = '1' order by t.pk.rubro";

    /**
     * [0] the value the account is cancelled with (capital and interest), [1] the tariff of the
     * request's transaction on it: the sum of its items that have a tariff; null without an account.
     */
    @SuppressWarnings("unchecked")
    public List<BigDecimal> getAmount(Detail pDetail, Taccount pTaccount) throws Exception {
        if (pTaccount == null) {
            return null;
        }
        BigDecimal balance = getAmountCapitalice(pTaccount);
        FinancialRequest request = pDetail.toFinancialRequest();
        UtilHB utilHB = new UtilHB(HQL_TARIFFITEMS);
        utilHB.setString("subsystem", request.getSubsystem());
        utilHB.setString("transaction", request.getTransaction());
        utilHB.setString("version", request.getVersion());
        BigDecimal tariff = Constant.BD_ZERO;
        for (Titemdefinition titemdefinition : (List<Titemdefinition>) utilHB.getList(false)) {
            tariff = tariff.add(new Tariff(pTaccount, request, titemdefinition.getPk().getRubro(), balance).calculate());
        }
        List<BigDecimal> amounts = new ArrayList<BigDecimal>();
        amounts.add(balance);
        amounts.add(tariff);
        return amounts;
    }

    /** The available capital plus the interest accrued at the company's accounting date. */
    public BigDecimal getAmountCapitalice(Taccount pTaccount) throws Exception {
        AccountBalances accountBalances = new AccountBalances(pTaccount, ApplicationDates.getDefaultExpiryDate());
        java.sql.Date accountingdate = FinancialHelper.getInstance().getAccountingdate(pTaccount.getPk().getCpersona_compania(), 0)
                .getFcontable();
        vAmountDisponible = accountBalances.getAvailable();
        vAmountInteres = Constant.BD_ZERO;
        for (Tbalance tbalance : accountBalances.getTbalances()) {
            if ("ACC".equals(tbalance.getCtiposaldocategoria())) {
                vAmountInteres = vAmountInteres.add(BalanceHelper.getProvisionBalance(tbalance, accountingdate, false));
            }
        }
        return vAmountDisponible.add(vAmountInteres);
    }
}
