// Stand-in for the platform's provision command: the engine calls calculate for each balance of an
// account; the base keeps the daily rate of the last interest it computed and the default rates it was given.
package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.helper.CalculationBase;
import com.torravio.fin.tariff.Rate;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommandProvision {

    protected TransactionData transactionData;
    protected FinancialHelper financialhelper;
    protected Taccount taccount;
    protected BigDecimal dailyRate = Constant.BD_ZERO;

    private final Map<String, BigDecimal> defaultRates = new HashMap<String, BigDecimal>();

    public abstract List<ProvisionItem> calculate(Transaction pTransaction, Taccount pTaccount, Tbalance pTbalance,
            java.sql.Date pValuedate, boolean pProvisionaNormal) throws Exception;

    /** A balance is provisioned while it holds an amount. */
    protected boolean calculateProvision(ProvisionItem pProvisionItem, Tbalance pTbalance, Date pAccountingdate,
            int pSubaccount, boolean pProvisionaNormal) {
        return pTbalance.getSaldomonedacuenta() != null && pTbalance.getSaldomonedacuenta().signum() != 0;
    }

    /**
     * The interest of one day of an amount at a yearly rate in percent on a calculation base;
     * the daily rate it applies is kept in dailyRate.
     */
    protected BigDecimal calculateInterest(BigDecimal pAmount, BigDecimal pRate, String pCalculationbase, Date pPayDate) {
        Rate rate = new Rate(CalculationBase.getCalculationBase(pCalculationbase));
        this.dailyRate = rate.getDailyRate(pRate);
        return rate.calculateDailyprovision(pAmount, pRate, pPayDate, null);
    }

    protected BigDecimal getDefaultRate(Tsubsystemcategorygroupdefault pDefault, String pAccount, int pSubaccount,
            int pSequence) {
        return defaultRates.get(key(pDefault, pAccount, pSubaccount, pSequence));
    }

    protected void saveDefaultRate(Tsubsystemcategorygroupdefault pDefault, String pAccount, int pSubaccount,
            int pSequence, BigDecimal pBaseRate, BigDecimal pRate, String pCurrency) {
        defaultRates.put(key(pDefault, pAccount, pSubaccount, pSequence), pRate);
    }

    private static String key(Tsubsystemcategorygroupdefault pDefault, String pAccount, int pSubaccount, int pSequence) {
        return pDefault.getPk().getCategoria() + "^" + pDefault.getPk().getCgrupobalance() + "^" + pAccount + "^"
                + pSubaccount + "^" + pSequence;
    }
}
