/*
 * Computes daily interest provisions for one account balance and returns one provision item for
 * each item defined for the balance's account status, each carrying value-dated provision records.
 * calculate loads the account, its process dates, calculation bases and balances, then calls
 * provision for each item. provision walks the value-date balance slices that end on or after the
 * value date and picks an amount for each. It gets a rate through getTasa, which uses a default
 * rate, a tariff or a command class, and then computes interest and an adjustment over the days
 * each slice covers. The instance fields are set in calculate and read by the private methods, so
 * calculate must run first and an instance holds one account's state at a time.
 */
package com.torravio.view.acco;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.fin.helper.CommandProvision;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroup;
import com.torravio.hb.persistence.gene.Tsubsystemcategorygroupdefault;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.view.acco.provision.ProvisionRate;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class Provision extends CommandProvision {

    private ViewAccount viewAccount;

    private AccountBalances accountbalances;

    /**
     * Calculation base for every category except cash, taken from the account view or, failing
     * that, from the product.
     */
    private String activecalculationbase;

    /**
     * Calculation base for the cash category; stays null when the product does not pay interest,
     * which is harmless because verifyPayIntrest stops cash balances of such products first.
     */
    private String pasivecalculationbase;

    /**
     * Gives the cut-off date used as pay date for non-cash categories and the capitalization date
     * used for cash.
     */
    private Tprocessdateaccount tprocessdateaccount;

    private static final Logger LOG = TorravioLogger.getLogger();

    /**
     * Sets the inherited transactionData and financialhelper that every other method reads.
     */
    public Provision() throws Exception {
        super.transactionData = TransactionHelper.getTransactionData();
        super.financialhelper = FinancialHelper.getInstance();
    }

    /**
     * Calcula la provision de cada item definido para el estatus de la cuenta del balance.
     * Retorna null si la cuenta no paga intereses.
     */
    public List<ProvisionItem> calculate(final Transaction pTransaction, final Taccount pTaccount, final Tbalance pTbalance, final Date pValuedate, final boolean pProvisionaNormal)
            throws Exception {
        // The inherited taccount must be set before ViewAccount, the process-date lookup and the
        // helpers below read it.
        this.taccount = pTaccount;
        this.viewAccount = new ViewAccount(this.taccount);
        this.tprocessdateaccount = super.transactionData.getTprocessdateaccount(this.taccount.getPk().getCcuenta(), this.taccount.getPk().getCpersona_compania());
        // Returning null here happens before the calculation bases are loaded, so a non-paying
        // cash account never fails on a missing passive base.
        if (!verifyPayIntrest(pTbalance.getPk().getCategoria())) {
            return null;
        }
        fillCalculationBase();
        // Built for the value date; later supplies the cash base amounts and the interest balance
        // for each item.
        this.accountbalances = new AccountBalances(this.taccount, pValuedate);
        // Each item is filled in place by provision, so the returned list is the same one read
        // from the transaction.
        final List<ProvisionItem> lProvisionitems = pTransaction.getProvisionItemsdefinition(pTbalance.getCestatuscuenta());
        for (final ProvisionItem item : lProvisionitems) {
            provision(item, pTbalance, pTbalance.getPk().getCategoria(), pTbalance.getPk().getCgrupobalance(), pValuedate, pProvisionaNormal);
        }
        return lProvisionitems;
    }

    /**
     * Metodo que se recorre por categoria
     * @param pProvisionItem
     * @param pTbalance
     * @param pCategory
     * @param pBalancegroup
     * @param pValuedate
     * @param pProvisionaNormal
     * @throws Exception 
     */
    private void provision(final ProvisionItem pProvisionItem, final Tbalance pTbalance, final String pCategory, final String pBalancegroup, final Date pValuedate,
            final boolean pProvisionaNormal) throws Exception {

        BigDecimal rate = null;
        // When the inherited check refuses, the item is left with no interest, adjustment, rate or
        // records.
        if (!calculateProvision(pProvisionItem, pTbalance, super.transactionData.getAccountingdate(), 0, pProvisionaNormal)) {
            return;
        }
        String calculationbase = this.activecalculationbase;
        Date payDate = this.tprocessdateaccount.getFcorte();
        // Cash balances use the passive base and the capitalization date; all other categories use
        // the active base and the cut-off date.
        if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
            calculationbase = this.pasivecalculationbase;
            payDate = this.tprocessdateaccount.getFcapitalizacion();
        }
        final BalanceData balanceData = TransactionBalance.getBalanceData();
        final BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances = balanceData.getValueDateBalance(this.taccount.getPk().getCpersona_compania(),
                this.taccount.getPk().getCcuenta(), pValuedate);
        final List<Tvaluedatebalance> tbalances = tvaluedatebalances.getBalances(pCategory, pBalancegroup, 0);
        // interest ends as the last recorded slice's figure; datefrom starts at the value date and
        // moves to each processed slice's end.
        BigDecimal interest = Constant.BD_ZERO;
        BigDecimal adjustment = Constant.BD_ZERO;
        Date datefrom = pValuedate;
        for (final Tvaluedatebalance tvaluedatebalance : tbalances) {
            // Slices that ended before the value date are already provisioned and are skipped.
            if (tvaluedatebalance.getPk().getFvalorhasta().compareTo(pValuedate) < 0) {
                continue;
            }
            // A slice starting after the value date moves the start forward, e.g. value date the
            // 10th and slice from the 12th gives datefrom the 12th.
            if (tvaluedatebalance.getFvalordesde().compareTo(pValuedate) > 0) {
                datefrom = tvaluedatebalance.getFvalordesde();
            }
            final Dates dateto = getDateto(tvaluedatebalance);
            BigDecimal amount = Constant.BD_ZERO;
            // For cash the amount comes from the account balances and not from the slice: the
            // value at the slice start when the request's FECHACONTABLE is earlier than that
            // start, otherwise the base balance at the pay date.
            if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
                final Date dateValue = RequestData.getDetail().findFieldByNameCreate("FECHACONTABLE").getRealDateValue();
                Date dateValuetO = RequestData.getDetail().findFieldByNameCreate("FECHACONTABLEHASTA").getRealDateValue();
                if (dateValuetO == null) {
                    dateValuetO = ApplicationDates.DEFAULT_EXPIRY_DATE;
                }
                if (dateValue != null && tvaluedatebalance.getFvalordesde().compareTo(dateValue) > 0) {
                    amount = this.accountbalances.getBaseProvisionBalanceValue(tvaluedatebalance.getFvalordesde(), pCategory);
                } else {
                    amount = this.accountbalances.getBaseProvisionBalance(payDate, pCategory);
                }
            } else {
                // Other categories provision the slice's own account-currency balance.
                amount = tvaluedatebalance.getSaldomonedacuenta();
            }
            BigDecimal capitalizeamount = Constant.BD_ZERO;
            final Tbalance tbalanceinteres = getTbalanceInterest(pProvisionItem, pTbalance);
            // Without the nominalrate setting, interest compounds on provision already accrued;
            // with no interest balance, a zero amount skips the slice entirely, leaving datefrom
            // unchanged.
            if (!FinancialParameters.getConfig().getBoolean("nominalrate")) {
                if (tbalanceinteres != null) {
                    capitalizeamount = getCapitalizeAmount(tbalanceinteres);
                } else if (amount.compareTo(Constant.BD_ZERO) == 0) {
                    continue;
                }
            }
            try {
                rate = getTasa(pProvisionItem, amount.add(capitalizeamount));
            } catch (final Exception ex) {
                throw ex;
            }
            // Interest is computed on the amount plus the capitalized provision, using the base
            // and pay date chosen above.
            interest = super.calculateInterest(amount.add(capitalizeamount), rate, calculationbase, payDate);
            dateto.setBase(CalculationBase.getCalculationBase(calculationbase));
            int days = 0;
            // Days count inclusively: if substract yields 4 for the 10th to the 14th, days becomes
            // 5; equal dates leave days at 0.
            if (datefrom.compareTo(dateto.getDate()) != 0) {
                days = dateto.substract(new Dates(datefrom));
                days++;
            }
            if (!FinancialParameters.getConfig().getBoolean("nominalrate")) {
                // In compounding mode the adjustment is replaced, not summed, for each slice, and
                // only when the inherited daily rate is non-zero.
                if (super.dailyRate.compareTo(Constant.BD_ZERO) != 0) {
                    adjustment = BalanceHelper.capitalizedInterest(super.dailyRate, days, interest);
                }
            } else {
                // Nominal mode sums interest times days over the slices, e.g. 2.50 for 5 days adds
                // 12.50.
                adjustment = adjustment.add(interest.multiply(new BigDecimal(days)));
            }
            // The next slice starts by default where this one ends.
            datefrom = tvaluedatebalance.getPk().getFvalorhasta();
            // The copy keeps the slice's dates but is re-keyed to the provision item's category
            // and group, with its balance zeroed and the provision figures filled in.
            final Tvaluedatebalance tvaluedatebalprov = (Tvaluedatebalance) tvaluedatebalance.cloneMe();
            tvaluedatebalprov.getPk().setCategoria(pProvisionItem.getTitemdefinition().getCategoria());
            tvaluedatebalprov.getPk().setCgrupobalance(pProvisionItem.getTitemdefinition().getCgrupobalance());
            tvaluedatebalprov.setProvisiondia(interest);
            tvaluedatebalprov.setTasaaplicada(rate);
            tvaluedatebalprov.setTasadia(super.dailyRate);
            tvaluedatebalprov.setMontoparaprovision(amount);
            tvaluedatebalprov.setProvisionayer(capitalizeamount);
            tvaluedatebalprov.setSaldomonedacuenta(Constant.BD_ZERO);
            tvaluedatebalprov.setPrincipal("1");
            BigDecimal provDia = Constant.BD_ZERO;
            if (tbalanceinteres != null && tbalanceinteres.getProvisiondia().compareTo(Constant.BD_ZERO) != 0) {
                provDia = tbalanceinteres.getProvisiondia();
            }
            // A slice is left unrecorded when interest, the running adjustment and the interest
            // balance's daily provision are all zero.
            if (interest.compareTo(Constant.BD_ZERO) == 0 && adjustment.compareTo(Constant.BD_ZERO) == 0 && provDia.compareTo(Constant.BD_ZERO) == 0) {
                continue;
            }
            pProvisionItem.addTvaluedatebalance(tvaluedatebalprov);
        }
        // With no recorded slices these stay at zero, while the daily rate is whatever the
        // inherited field holds.
        pProvisionItem.setInterest(interest);
        pProvisionItem.setAdjustment(adjustment);
        pProvisionItem.setDailyRate(super.dailyRate);
    }

    /**
     * Category groups that accrue from maturity take the default-rate path. It returns a stored
     * default rate if one exists, or else computes one from the tariff and saves it. Every other
     * category group takes its rate from its category detail, by tariff or by command class.
     */
    private BigDecimal getTasa(final ProvisionItem pProvisionItem, final BigDecimal pAmount) throws Exception {
        final Tariff tariff = new Tariff(this.taccount);
        BigDecimal rate = null;
        final Tsubsystemcategorygroup subsystemCategoryGroup = FinancialHelper.getInstance().getTsubsystemcategorygroup(pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance(),
                this.taccount.getCsubsistema(), this.taccount.getPk().getCpersona_compania());
        if (subsystemCategoryGroup.getProvisionadesde().compareTo(BalanceConstant.ACCRUAL_FROM_MATURITY) == 0) {
            final Tsubsystemcategorygroupdefault tsubsystemcategorygroupdefault = FinancialHelper.getInstance().getTsubsystemcategorygroupdefault(pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance(), this.taccount.getCsubsistema());
            rate = super.getDefaultRate(tsubsystemcategorygroupdefault, this.taccount.getPk().getCcuenta(), 0, 0);
            if (rate != null) {
                return rate;
            }
            BigDecimal tasaBase = Constant.BD_ZERO;
            // With a tariff flagged "1", the tariff rate of the default's own category and group
            // is used unchanged, so the base and the applied rate are equal.
            if (tsubsystemcategorygroupdefault.getTienetarifario() != null && tsubsystemcategorygroupdefault.getTienetarifario().compareTo("1") == 0) {
                rate = tariff.getRateToApply(pAmount, tsubsystemcategorygroupdefault.getPk().getCategoria_mora(), tsubsystemcategorygroupdefault.getPk().getCgrupobalance_mora());
                tasaBase = rate;
            } else {
                rate = tariff.getRateToApply(pAmount, tsubsystemcategorygroupdefault.getCategoria(), tsubsystemcategorygroupdefault.getCgrupobalance());
                tasaBase = rate;
                // A "+" relation adds the margin and "*" multiplies by it, e.g. tariff 8 and
                // margin 2 give 10 or 16; any other relation keeps the tariff rate.
                if (tsubsystemcategorygroupdefault.getRelacionmatematica().compareTo("+") == 0) {
                    rate = rate.add(tsubsystemcategorygroupdefault.getMargen());
                } else if (tsubsystemcategorygroupdefault.getRelacionmatematica().compareTo("*") == 0) {
                    rate = rate.multiply(tsubsystemcategorygroupdefault.getMargen());
                }
            }
            // Stores both the base and the applied rate with the account currency.
            super.saveDefaultRate(tsubsystemcategorygroupdefault, this.taccount.getPk().getCcuenta(), 0, 0, tasaBase, rate, this.taccount.getCmoneda());
            return rate;
        }
        final Tcategorydetail categorydetail = this.financialhelper.getCategory(pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance(), this.taccount.getPk().getCpersona_compania());
        // With no command class named, the tariff for the item's own category and group decides
        // the rate.
        if (categorydetail.getComando_calculo() == null) {
            rate = tariff.getRateToApply(pAmount, pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance());
        } else {
            rate = this.getTasaPorComando(categorydetail, pAmount);

        }
        return rate;
    }

    /**
     * Loads the class named in the category detail through its no-argument constructor. An unknown
     * class or one that does not implement ProvisionRate raises DVI000; other reflection errors
     * propagate unchanged.
     */
    private BigDecimal getTasaPorComando(final Tcategorydetail categorydetail, final BigDecimal pAmount) throws Exception {
        BigDecimal rate = null;
        ProvisionRate prate = null;
        try {
            prate = (ProvisionRate) Class.forName(categorydetail.getComando_calculo()).newInstance();
        } catch (final ClassNotFoundException e) {
            throw new TorravioException("DVI000", "COMANDO NO DEFINIDO: {0}", new Object[] { categorydetail.getComando_calculo() });
        } catch (final ClassCastException e) {
            throw new TorravioException("DVI000", "COMANDO {0} A EJECUTAR NO IMPLEMENTA {1}", e, new Object[] { categorydetail.getComando_calculo(), "ProvisionRate" });
        }
        rate = prate.getRateToApply(this.taccount, pAmount, categorydetail.getPk().getCategoria(), categorydetail.getPk().getCgrupobalance());
        return rate;
    }

    /**
     * Finds the item's interest balance in the same branch, office and account currency as the
     * provisioned balance; provision treats null as nothing to capitalize.
     */
    private Tbalance getTbalanceInterest(final ProvisionItem pProvisionItem, final Tbalance pTbalance) throws Exception {
        final Tbalance tbalanceinteres = (Tbalance) this.accountbalances.getTbalances().getBalanceByCategory(pProvisionItem.getTitemdefinition().getCategoria(), pProvisionItem.getTitemdefinition().getCgrupobalance(), Integer.valueOf(0),
                Integer.valueOf(0), pTbalance.getPk().getCsucursal(), pTbalance.getPk().getCoficina(), pTbalance.getPk().getCmoneda_cuenta());
        return tbalanceinteres;
    }

    private Dates getDateto(final Tvaluedatebalance tvaluedatebalance) throws Exception {
        Dates dateto = null;
        // An open-ended slice ending at the default expiry date is cut at the financial request's
        // process date, or at the accounting date when there is no financial transaction.
        if (tvaluedatebalance.getPk().getFvalorhasta().compareTo(FormatDates.getDefaultExpiryDate()) == 0) {
            if (super.transactionData.getFinancialTransaction() == null) {
                dateto = new Dates(super.transactionData.getAccountingdate());
            } else {
                dateto = new Dates(super.transactionData.getFinancialTransaction().getFinancialRequest().getProcessdate());
            }
        } else {
            dateto = new Dates(tvaluedatebalance.getPk().getFvalorhasta());
        }
        return dateto;
    }

    /**
     * Uses the financial request's process date, or the accounting date without a financial
     * transaction. An interest balance starting on that date gives balance plus interest
     * adjustment, when present, minus the provision already discharged.
     */
    private BigDecimal getCapitalizeAmount(final Tbalance tbalanceinteres) throws Exception {
        BigDecimal capitalizeamount = BigDecimal.ZERO;
        Date processdate = super.transactionData.getFinancialTransaction() == null ? super.transactionData.getAccountingdate()
                : super.transactionData.getFinancialTransaction().getFinancialRequest().getProcessdate();
        if (tbalanceinteres.getFdesde().compareTo(processdate) == 0) {
            if (tbalanceinteres.getAjusteinteres() != null) {
                capitalizeamount = tbalanceinteres.getSaldomonedacuenta().add(tbalanceinteres.getAjusteinteres());
            } else {
                capitalizeamount = tbalanceinteres.getSaldomonedacuenta();
            }
            // e.g. balance 100 plus adjustment 5, minus 20 already discharged, gives 85.
            capitalizeamount = capitalizeamount.subtract(tbalanceinteres.getMontodescargaprovision());
        } else {
            // An interest balance from an earlier date delegates to the balance helper for its
            // provision balance at the process date.
            capitalizeamount = BalanceHelper.getProvisionBalance(tbalanceinteres, processdate, false);
        }
        return capitalizeamount;
    }

    /**
     * Retorna falso si la cuenta no paga intereses
     * @param pCategory
     * @return
     */
    private boolean verifyPayIntrest(final String pCategory) throws Exception {
        // Only the cash category is checked; a null pagainteres counts as paying, and any other
        // value than "1" means no interest.
        if (pCategory.compareTo(BalanceTypes.CASH.getCategory()) == 0) {
            final Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), this.taccount.getCproducto());
            if (tvp.getPagainteres() != null && tvp.getPagainteres().compareTo("1") != 0) {
                LOG.debug("No paga intereses  la cuenta " + this.taccount.getPk().getCcuenta());
                return false;
            }
        }
        return true;
    }

    /**
     * Llena las bases de calculo activa y pasiva de la cuenta, si no las encuentra en la vista las busca en el producto
     * @throws Exception
     */
    private void fillCalculationBase() throws Exception {
        // The account view wins; the product is read only when either base is missing there.
        this.activecalculationbase = this.viewAccount.getTviewAccount().getCbasecalculoactiva();
        this.pasivecalculationbase = this.viewAccount.getTviewAccount().getCbasecalculopasiva();
        if (this.activecalculationbase == null || this.pasivecalculationbase == null) {
            final Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(this.taccount.getPk().getCpersona_compania(), this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), this.taccount.getCproducto());
            if (this.activecalculationbase == null) {
                this.activecalculationbase = tvp.getCbasecalculo_activa();
                if (this.activecalculationbase == null) {
                    throw new TorravioException("DVI047", "BASE DE CALCULO ACTIVA NO DEFINIDA PARA LA CUENTA {0} ", new Object[] { this.taccount.getPk().getCcuenta() });
                }
            }
            // The passive base is required only when the product pays interest, by a null or "1"
            // flag; otherwise it may stay null.
            if ((tvp.getPagainteres() == null || tvp.getPagainteres().compareTo("1") == 0) && this.pasivecalculationbase == null) {
                this.pasivecalculationbase = tvp.getCbasecalculo_pasiva();
                if (this.pasivecalculationbase == null) {
                    throw new TorravioException("DVI046", "BASE DE CALCULO PASIVA NO DEFINIDA PARA LA CUENTA {0} ", new Object[] { this.taccount.getPk().getCcuenta() });
                }
            }
        }
    }

}
