/*
 * Runs a credit cut for one account. For each credit view category it reads the account's balance,
 * rolls the stored credit view balance forward, and records the next payment amount and the
 * balance at the cut. For categories with a capital payment percentage it also builds a two-item
 * financial request for that amount. fillCrediCheck is the only entry point; it loads the process
 * date record, product settings, account balances and existing view balances into fields that the
 * private methods share. It computes one pay date for all categories, then registers the collected
 * balance data. Existing view records are expired: a copy closed on the day before the cut date is
 * kept, while the live record carries its pending payment into overdue payments.
 */
package com.torravio.view.acco.overdraw;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;
import com.torravio.hb.persistence.acco.view.TbalanceviewcreditKey;
import com.torravio.hb.persistence.acco.view.Tcategoryviewcredit;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.prod.view.Tcreditviewproduct;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.BalanceData;
import com.torravio.view.common.ViewData;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

public class CutCreditAccount {
    /**
     * Process date record of the account. Its cut date (getFcorte) is the reference date for pay
     * dates, provision balances and record validity. It also carries the overdue payment counter
     * that expireTbalancecreditview increments.
     */
    private Tprocessdateaccount tprocessdateaccount;

    private Taccount taccount;

    private Tcreditviewproduct tcreditviewproduct;

    private AccountBalances accountBalances;

    /**
     * Credit view balances stored for the account before this cut, read once per call. It may be
     * null, which getPayDate and completeBalance treat as having no prior records.
     */
    private BalanceList<Tbalanceviewcredit> tbalancesviewcredit;

    /**
     * Keeps the overdue counter from growing more than once when several categories had a pending
     * payment. It is reset at the start of every fillCrediCheck call.
     */
    private boolean overdueCounted;

    /**
     * Precondition: pGeneralRequest must be a Detail, since it is cast before the loop. The fields
     * are filled before getPayDate and completeBalance run, because both read tprocessdateaccount,
     * tcreditviewproduct and tbalancesviewcredit.
     */
    public void fillCrediCheck(GeneralRequest pGeneralRequest, Taccount pTaccount) throws Exception {
        this.taccount = pTaccount;
        this.overdueCounted = false;
        this.tprocessdateaccount = TransactionHelper.getTransactionData()
                .getTprocessdateaccount(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
        this.tcreditviewproduct = ViewHelper.getInstance().getTcreditviewproduct(
                this.taccount.getPk().getCpersona_compania(), this.taccount.getCgrupoproducto(),
                pTaccount.getCproducto());
        this.accountBalances = new AccountBalances(pTaccount, ApplicationDates.getDefaultExpiryDate());
        ViewData viewData = (ViewData) TransactionHelper.getTransactionData().getSubsytemData(SubsystemTypes.VIEW);
        BalanceData balanceData = viewData.getBalanceData();
        this.tbalancesviewcredit = balanceData.getTbalanceviewcredit(this.taccount.getPk().getCcuenta(),
                this.taccount.getPk().getCpersona_compania());
        List<Tcategoryviewcredit> lcategories = ViewHelper.getInstance().getTcategoryviewcredit();
        // The pay date is computed once, before any category, so getPayDate sees the previous
        // cut's pending amounts before completeBalance overwrites them. Every category then gets
        // the same date.
        Date payDate = this.getPayDate();
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
        // The same financial request object is passed to every category; each call to
        // createSubaccaunt posts only the items of its own category.
        for (Tcategoryviewcredit tcategoryviewcredit : lcategories) {
            completeBalance(financialRequest, tcategoryviewcredit, balanceData, payDate);
        }
        // The records queued through updateReferenceBalance for all categories are registered
        // together after the loop.
        balanceData.registerpersistently();
    }

    private void completeBalance(FinancialRequest pFinancialRequest, Tcategoryviewcredit pTcategoryviewcredit,
            BalanceData pBalanceData, Date pPayDate) throws Exception {
        // Only the balance row matching the two zero arguments and the account's branch, office
        // and currency counts. A category without such a row is skipped, so no view record is
        // created or expired for it.
        Tbalance tbalance = this.accountBalances.getTbalances().getBalanceByCategory(
                pTcategoryviewcredit.getPk().getCategoria(), pTcategoryviewcredit.getPk().getCgrupobalance(),
                Integer.valueOf(0), Integer.valueOf(0), this.taccount.getCsucursal(), this.taccount.getCoficina(),
                this.taccount.getCmoneda());
        if (tbalance == null) {
            return;
        }
        Tbalanceviewcredit tbalancecredit = null;
        if (this.tbalancesviewcredit != null) {
            tbalancecredit = (Tbalanceviewcredit) this.tbalancesviewcredit.getBalanceByCategory(pTcategoryviewcredit
                    .getPk().getCategoria(), pTcategoryviewcredit.getPk().getCgrupobalance(), Integer.valueOf(0),
                    Integer.valueOf(0), this.taccount.getCsucursal(), this.taccount.getCoficina(),
                    this.taccount.getCmoneda());
        }
        // A category seen for the first time gets a fresh record. An existing one is expired
        // first, before the new amounts are set, so its history copy keeps the old values.
        if (tbalancecredit == null) {
            tbalancecredit = createTbalanceviewcredit(pTcategoryviewcredit);
        } else {
            expireTbalancecreditview(tbalancecredit, pBalanceData);
        }
        BigDecimal balance = Constant.BD_ZERO;
        BigDecimal cutbalance = Constant.BD_ZERO;
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
        // ACC categories take the provision balance at the cut date, rounded to the currency's
        // decimals with rounding mode 4 (half up); for example, 12.3456 with 2 decimals gives
        // 12.35. Both the next payment and the cut balance get this value, and no request is
        // built.
        if (tbalance.getCtiposaldocategoria().compareTo("ACC") == 0) {
            balance = BalanceHelper.getProvisionBalance(tbalance, this.tprocessdateaccount.getFcorte(), true);
            balance = balance.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), 4);
            cutbalance = balance;
        } else if (pTcategoryviewcredit.getPorcentajepagocapital().compareTo(Constant.BD_ZERO) > 0) {
            balance = tbalance.getSaldomonedacuenta();
            cutbalance = balance;
            if (balance.compareTo(Constant.BD_ZERO) > 0) {
                balance = balance.multiply(pTcategoryviewcredit.getPorcentajepagocapital());
                balance = balance.divide(new BigDecimal(100), tcurrencyid.getNumerodecimales().intValue(), 4);
            }
            createSubaccaunt(pFinancialRequest, balance, tbalance, pPayDate);
        }
        tbalancecredit.setValorproximopago(balance);
        tbalancecredit.setSaldoalcorte(cutbalance);
        tbalancecredit.setFproximopago(pPayDate);
        pBalanceData.updateReferenceBalance(tbalancecredit, tbalancecredit.getPk().getFcontablehasta());
    }

    private void createSubaccaunt(FinancialRequest pFinancialRequest, BigDecimal pAmount, Tbalance pTbalance,
            Date pPaydate) throws Exception {
        // Header codes of the financial request. cleanItems drops the items left by the previous
        // category, since the request object is shared.
        pFinancialRequest.setSubsystem("04");
        pFinancialRequest.setTransaction("7085");
        pFinancialRequest.setVersion("01");
        pFinancialRequest.cleanItems();

        // Both items use the same company, account, subaccount, amount and currency. They differ
        // only in item code (1 and 2) and expiration date: the first expires on the pay date, the
        // second on the balance's own expiry date.
        ItemRequest itemdeb = new ItemRequest(Integer.valueOf(1), pTbalance.getPk().getCpersona_compania(), pTbalance
                .getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pAmount, pTbalance.getPk()
                .getCmoneda_cuenta());
        itemdeb.setExpirationdate(pPaydate);
        itemdeb.setAccountstatus(pTbalance.getCestatuscuenta());
        pFinancialRequest.addItem(itemdeb);

        // Saves a subaccount id record keyed by account, company and the fixed value 1 before the
        // second item is built.
        TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(pTbalance.getPk().getCcuenta(), pTbalance.getPk()
                .getCpersona_compania(), 1);
        Tsubaccountid tsubaccountid = new Tsubaccountid(tsubaccountidKey);
        Helper.saveOrUpdate(tsubaccountid);
        ItemRequest itemcre = new ItemRequest(Integer.valueOf(2), pTbalance.getPk().getCpersona_compania(), pTbalance
                .getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pAmount, pTbalance.getPk()
                .getCmoneda_cuenta());
        itemcre.setExpirationdate(pTbalance.getFvencimiento());
        itemcre.setAccountstatus(pTbalance.getCestatuscuenta());
        pFinancialRequest.addItem(itemcre);
        // The request goes to FinancialTransaction with the current transaction data and balance
        // data; the constructed object is not kept.
        new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance
                .getBalanceData());
    }

    /**
     * The new record is valid until the default expiry date, starts at the cut date and has every
     * amount at zero. So at its first cut there is no earlier payment to move into overdue
     * payments.
     */
    private Tbalanceviewcredit createTbalanceviewcredit(Tcategoryviewcredit pTcategoryviewcredit) throws Exception {
        Tbalanceviewcredit tbalanceviewcredit = null;

        TbalanceviewcreditKey key = new TbalanceviewcreditKey(this.taccount.getPk().getCcuenta(),
                ApplicationDates.getDefaultExpiryDate(), "299912", pTcategoryviewcredit.getPk().getCategoria(),
                pTcategoryviewcredit.getPk().getCgrupobalance(), 0, this.taccount.getPk().getCpersona_compania());

        tbalanceviewcredit = new Tbalanceviewcredit(key, this.taccount.getCmoneda());
        tbalanceviewcredit.setFcontabledesde(this.tprocessdateaccount.getFcorte());
        tbalanceviewcredit.setValorproximopago(Constant.BD_ZERO);
        tbalanceviewcredit.setValorpagosvencidos(Constant.BD_ZERO);
        tbalanceviewcredit.setProvisiondiariamora(Constant.BD_ZERO);
        tbalanceviewcredit.setSaldoacumuladomora(Constant.BD_ZERO);
        return tbalanceviewcredit;
    }

    private void expireTbalancecreditview(Tbalanceviewcredit pTbalanceviewcredit, BalanceData pBalanceData)
            throws Exception {
        Dates d = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
        if (this.tcreditviewproduct.getDiasgraciapago() != null)
            d.addField(Calendar.DAY_OF_YEAR, this.tcreditviewproduct.getDiasgraciapago());
        // The copy is taken before any change, so it keeps the values of the period that is
        // ending.
        Tbalanceviewcredit oldbalance = (Tbalanceviewcredit) pTbalanceviewcredit.cloneMe();
        Dates dateto = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
        Dates datefrom = new Dates(pTbalanceviewcredit.getFcontabledesde(), CalculationBase.B365365);
        // Days between the record's start and the cut date. The daily provision is added for those
        // days plus one more; for example, an accumulated 10.00, a daily 2.00 and 30 days give
        // 10.00 + 60.00 + 2.00 = 72.00.
        int days = dateto.substract(datefrom);
        BigDecimal provacum = pTbalanceviewcredit.getProvisiondiariamora().multiply(new BigDecimal(days));
        provacum = pTbalanceviewcredit.getSaldoacumuladomora().add(provacum).add(
                pTbalanceviewcredit.getProvisiondiariamora());
        // The new accumulated value is stored, rounded to the currency's decimals, only when
        // positive; otherwise the old value stays.
        if (provacum.compareTo(Constant.BD_ZERO) > 0) {
            Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda());
            pTbalanceviewcredit.setSaldoacumuladomora(provacum.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales()
                    .intValue(), 4));
        }
        // The live record restarts at the cut date, and its previous next payment amount is added
        // to overdue payments. completeBalance then overwrites the next payment amount.
        pTbalanceviewcredit.setFcontabledesde(this.tprocessdateaccount.getFcorte());
        pTbalanceviewcredit.setValorpagosvencidos(pTbalanceviewcredit.getValorpagosvencidos().add(
                pTbalanceviewcredit.getValorproximopago()));
        // The copy ends on the day before the cut date, so it does not overlap the live record
        // that starts on the cut date; a cut on the 15th closes it on the 14th.
        d = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
        d.addField(Calendar.DAY_OF_YEAR, -1);
        oldbalance.getPk().setFcontablehasta(d.getDate());
        pBalanceData.updateReferenceBalance(oldbalance, oldbalance.getPk().getFcontablehasta());
        // This counter goes up at most once per cut, and only when a payment was pending.
        if (!this.overdueCounted && pTbalanceviewcredit.getValorproximopago().compareTo(Constant.BD_ZERO) > 0) {
            this.overdueCounted = true;
            // The check above still sees the previous next payment, since completeBalance sets the
            // new one only after this method returns. A null counter starts at 1.
            if (this.tprocessdateaccount.getNumeropagosvencidos() == null) {
                this.tprocessdateaccount.setNumeropagosvencidos(1);
            } else {
                this.tprocessdateaccount.setNumeropagosvencidos(this.tprocessdateaccount.getNumeropagosvencidos() + 1);
            }
        }
    }

    /**
     * Returns the cut date, or the cut date plus the product's grace days; for example, 10 grace
     * days give a pay date 10 days after the cut. When the product has no grace days, both paths
     * give the cut date.
     */
    private Date getPayDate() throws Exception {
        Date paydate = null;
        boolean adddays = false;
        // Grace days are added unless some balance already has a pending next payment
        if ((this.tbalancesviewcredit == null) || (this.tbalancesviewcredit.size() == 0)) {
            adddays = true;
        } else {
            for (Tbalanceviewcredit tbalancecredit : this.tbalancesviewcredit) {
                adddays = true;
                if (tbalancecredit.getValorproximopago().compareTo(Constant.BD_ZERO) > 0) {
                    adddays = false;
                    break;
                }
            }
        }
        if (!adddays) {
            paydate = this.tprocessdateaccount.getFcorte();
        } else {
            Dates dates = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
            if (this.tcreditviewproduct.getDiasgraciapago() != null)
                dates.addField(Calendar.DAY_OF_YEAR, this.tcreditviewproduct.getDiasgraciapago());
            paydate = dates.getDate();
        }
        return paydate;
    }

}
