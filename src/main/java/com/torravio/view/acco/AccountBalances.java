package com.torravio.view.acco;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Saldos de una cuenta a una fecha, calculados de sus registros de saldos segun el tipo de cada
 * categoria (BalanceTypes).
 */
public class AccountBalances {

    private final Taccount taccount;

    private BalanceList<Tbalance> tbalances;

    private final Date date;

    /**
     * Reads the account's balance rows at the date: the current rows for the default expiry date,
     * else those of the accounting period that holds it.
     */
    public AccountBalances(Taccount pTaccount, Date pDate) throws Exception {
        this.taccount = pTaccount;
        this.date = pDate;
        this.tbalances = TransactionBalance.getBalanceData().getAccountBalance(pTaccount.getPk().getCpersona_compania(),
                pTaccount.getPk().getCcuenta(), pDate);
    }

    /** A copy whose balance rows are copies, so it keeps the balances while the account's move. */
    public AccountBalances cloneMe() throws Exception {
        AccountBalances copy = new AccountBalances(this.taccount, this.date, new BalanceList<Tbalance>());
        for (Tbalance tbalance : this.tbalances) {
            copy.tbalances.add((Tbalance) tbalance.cloneMe());
        }
        return copy;
    }

    private AccountBalances(Taccount pTaccount, Date pDate, BalanceList<Tbalance> pTbalances) {
        this.taccount = pTaccount;
        this.date = pDate;
        this.tbalances = pTbalances;
    }

    public BalanceList<Tbalance> getTbalances() {
        return this.tbalances;
    }

    public void setTbalances(BalanceList<Tbalance> pTbalances) {
        this.tbalances = pTbalances;
    }

    /**
     * Sum of the rows of a category, or null when the account has no row of it.
     */
    public BigDecimal getSpecificbalance(String pCategory) throws Exception {
        BigDecimal total = null;
        for (Tbalance tbalance : this.tbalances) {
            if (tbalance.getPk().getCategoria().compareTo(pCategory) == 0) {
                total = (total == null ? Constant.BD_ZERO : total).add(value(tbalance));
            }
        }
        return total;
    }

    private static BigDecimal value(Tbalance pTbalance) {
        return pTbalance.getSaldomonedacuenta() == null ? Constant.BD_ZERO : pTbalance.getSaldomonedacuenta();
    }

    private BigDecimal category(BalanceTypes pType) throws Exception {
        BigDecimal total = getSpecificbalance(pType.getCategory());
        return total == null ? Constant.BD_ZERO : total;
    }

    /** Contable: every category that counts in the accounting balance. */
    public BigDecimal getAccountant() throws Exception {
        BigDecimal total = Constant.BD_ZERO;
        for (Tbalance tbalance : this.tbalances) {
            BalanceTypes type = BalanceTypes.getBalanceTypes(tbalance.getPk().getCategoria());
            if (type != null && type.isAccountant()) {
                total = total.add(value(tbalance));
            }
        }
        return total;
    }

    /** Disponible: the available categories, authorized overdrafts among them, less the overdrafts used. */
    public BigDecimal getAvailable() throws Exception {
        BigDecimal total = Constant.BD_ZERO;
        for (Tbalance tbalance : this.tbalances) {
            BalanceTypes type = BalanceTypes.getBalanceTypes(tbalance.getPk().getCategoria());
            if (type != null && type.isAvailable()) {
                total = total.add(value(tbalance));
            }
        }
        return total.subtract(getOverdraw());
    }

    /**
     * Disponible con solidarias: the available balance with that of each of the account's
     * solidary accounts at the same date.
     */
    public BigDecimal getAvailableWithSolidaries() throws Exception {
        BigDecimal total = getAvailable();
        List<Tsolidaryaccount> solidaries = ViewHelper.getInstance().getSolidaryaccount(
                this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
        for (Tsolidaryaccount solidary : solidaries == null ? new ArrayList<Tsolidaryaccount>() : solidaries) {
            Taccount account = (Taccount) Helper.getBean(Taccount.class, new TaccountKey(solidary.getPk().getCcuenta_solidaria(),
                    ApplicationDates.getDefaultExpiryTimestamp(), solidary.getPk().getCpersona_compania()));
            if (account != null) {
                total = total.add(new AccountBalances(account, this.date).getAvailable());
            }
        }
        return total;
    }

    /** Retenido: the categories of funds withheld until they clear. */
    public BigDecimal getWithhold() throws Exception {
        BigDecimal total = Constant.BD_ZERO;
        for (Tbalance tbalance : this.tbalances) {
            BalanceTypes type = BalanceTypes.getBalanceTypes(tbalance.getPk().getCategoria());
            if (type != null && type.isWithhold()) {
                total = total.add(value(tbalance));
            }
        }
        return total;
    }

    /** Sobregirado: the overdraft categories used. */
    public BigDecimal getOverdraw() throws Exception {
        BigDecimal total = Constant.BD_ZERO;
        for (Tbalance tbalance : this.tbalances) {
            BalanceTypes type = BalanceTypes.getBalanceTypes(tbalance.getPk().getCategoria());
            if (type != null && type.isOverdraw()) {
                total = total.add(value(tbalance));
            }
        }
        return total;
    }

    /** Efectivo futuro: the effective balance once the withheld funds clear. */
    public BigDecimal getEfectiveWithHold() throws Exception {
        return getEffective().add(getWithhold());
    }

    /** Planilla: the payroll balance the rows of the account hold. */
    public BigDecimal getPayroll() throws Exception {
        BigDecimal total = Constant.BD_ZERO;
        for (Tbalance tbalance : this.tbalances) {
            if (tbalance.getSaldoplanilla() != null) {
                total = total.add(tbalance.getSaldoplanilla());
            }
        }
        return total;
    }

    public BigDecimal getEffective() throws Exception {
        return category(BalanceTypes.CASH);
    }

    public BigDecimal getLocked() throws Exception {
        return category(BalanceTypes.LOCKED);
    }

    public BigDecimal getPawned() throws Exception {
        return category(BalanceTypes.PAWNED);
    }

    public BigDecimal getRetentions() throws Exception {
        return category(BalanceTypes.RETENTION);
    }

    public BigDecimal getLocalretentions() throws Exception {
        return category(BalanceTypes.LOCAL_RETENTIONS);
    }

    public BigDecimal getRemitretentions() throws Exception {
        return category(BalanceTypes.REMIT_RETENTIONS);
    }

    public BigDecimal getOtherplacesretentions() throws Exception {
        return category(BalanceTypes.OTHER_PLACES_RETENTIONS);
    }

    public BigDecimal getCheckauthorizedoverdraft() throws Exception {
        return category(BalanceTypes.CHECK_AUTHORIZED_OVERDRAFT);
    }

    /** The check overdraft authorized and not yet used. */
    public BigDecimal getCheckAuthorizedWhithOutUtilized() throws Exception {
        return getCheckauthorizedoverdraft().subtract(getCheckoverdraft());
    }

    public BigDecimal getCheckoverdraft() throws Exception {
        return category(BalanceTypes.CHECK_OVERDRAFT);
    }

    public BigDecimal getContratedauthorizedoverdraft() throws Exception {
        return category(BalanceTypes.CONTRATED_AUTHORIZED_OVERDRAFT);
    }

    public BigDecimal getContratedoverdraft() throws Exception {
        return category(BalanceTypes.CONTRATED_OVERDRAFT);
    }

    public BigDecimal getOccasionalauthorizedoverdraft() throws Exception {
        return category(BalanceTypes.OCCASIONAL_AUTHORIZED_OVERDRAFT);
    }

    public BigDecimal getOccasionaloverdraft() throws Exception {
        return category(BalanceTypes.OCCASIONAL_OVERDRAFT);
    }

    public BigDecimal getIndirectoverdraft() throws Exception {
        return category(BalanceTypes.INDIRECT_OVERDRAFT);
    }

    public BigDecimal getSavingoverdraft() throws Exception {
        return category(BalanceTypes.SAVING_OVERDRAFT);
    }

    /**
     * Saldo base de provision: the balance of the category at the date.
     */
    public BigDecimal getBaseProvisionBalance(Date pDate, String pCategory) throws Exception {
        BigDecimal total = new AccountBalances(this.taccount, pDate).getSpecificbalance(pCategory);
        return total == null ? Constant.BD_ZERO : total;
    }

    /**
     * Provision de una categoria a una fecha: what its balance row holds with the daily provision
     * of the days since its accounting date (pToday: only what it holds), zero without a row.
     */
    public BigDecimal getSpecificProvisionValue(String pCategory, String pBalancegroup, Date pDate, boolean pToday)
            throws Exception {
        for (Tbalance tbalance : this.tbalances) {
            if (tbalance.getPk().getCategoria().compareTo(pCategory) == 0
                    && tbalance.getPk().getCgrupobalance().compareTo(pBalancegroup) == 0) {
                return BalanceHelper.getProvisionBalance(tbalance, pDate, pToday);
            }
        }
        return Constant.BD_ZERO;
    }

    /**
     * Saldo base de provision desde una fecha valor: the balance of the category at that date.
     */
    public BigDecimal getBaseProvisionBalanceValue(Date pValuedate, String pCategory) throws Exception {
        return getBaseProvisionBalance(pValuedate, pCategory);
    }
}
