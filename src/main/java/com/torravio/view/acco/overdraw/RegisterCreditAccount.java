/*
 * Refreshes the credit view records of one account, one per category, at the account's cut date.
 * fillCrediCheck loads the process dates, product settings, current balances and existing credit
 * view records into fields. It works out one next payment date, then runs completeBalance for each
 * credit view category and persists everything through BalanceData at the end. A category that
 * already has a record is expired first: a copy is closed the day before the cut date, and the
 * live record carries its accrued arrears and unpaid amounts forward before new amounts are set.
 */
package com.torravio.view.acco.overdraw;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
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

public class RegisterCreditAccount {

	/**
	 * Supplies the cut date (getFcorte), which starts new records, is the base of the pay date and
	 * is the boundary for expiring old ones.
	 */
	private Tprocessdateaccount tprocessdateaccount;
	private Taccount taccount;
	/**
	 * Supplies the product's grace days (getDiasgraciapago), which may be null.
	 */
	private Tcreditviewproduct tcreditviewproduct;
	private AccountBalances accountBalances;

	/**
	 * Existing credit view records of the account as returned by BalanceData; may be null, which
	 * completeBalance and getPayDate both treat as having no records.
	 */
	private BalanceList<Tbalanceviewcredit> tbalancesviewcredit;

	/**
	 * All fields are set here, so the private methods work only after these first steps ran;
	 * pAccountingdate is the end of the arrears day count in completeBalance.
	 */
	public void fillCrediCheck(Taccount pTaccount, Date pAccountingdate) throws Exception {

		taccount = pTaccount;
		tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(pTaccount.getPk().getCcuenta(),
				pTaccount.getPk().getCpersona_compania());
		tcreditviewproduct = ViewHelper.getInstance().getTcreditviewproduct(taccount.getPk().getCpersona_compania(),
				taccount.getCgrupoproducto(), pTaccount.getCproducto());

		this.accountBalances = new AccountBalances(pTaccount, ApplicationDates.getDefaultExpiryDate());

		ViewData viewData = (ViewData) TransactionHelper.getTransactionData().getSubsytemData(SubsystemTypes.VIEW);
		BalanceData balanceData = viewData.getBalanceData();
		this.tbalancesviewcredit = balanceData.getTbalanceviewcredit(taccount.getPk().getCcuenta(), taccount.getPk()
				.getCpersona_compania());

		List<Tcategoryviewcredit> lcategories = ViewHelper.getInstance().getTcategoryviewcredit();
		// Computed once, before the loop, because getPayDate reads valorproximopago from the same
		// records that completeBalance sets.
		Date payDaye = getPayDate();
		for (Tcategoryviewcredit tcategoryviewcredit : lcategories) {
			this.completeBalance(tcategoryviewcredit, balanceData, payDaye, pAccountingdate);
		}
		// Writes the records queued by updateReferenceBalance during the loop, closed copies as
		// well as current records.
		balanceData.registerpersistently();
	}

	private void completeBalance(Tcategoryviewcredit pTcategoryviewcredit, BalanceData pBalanceData, Date pPayDate,
			Date pAccountingdate) throws Exception {
		Tbalance tbalance = (Tbalance) this.accountBalances.getTbalances().getBalanceByCategory(
				pTcategoryviewcredit.getPk().getCategoria(), pTcategoryviewcredit.getPk().getCgrupobalance(), 0, 0,
				taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
		// A category with no matching account balance gets no credit view record at all.
		if (tbalance == null)
			return;

		Tbalanceviewcredit tbalancecredit = null;
		if (this.tbalancesviewcredit != null)
			tbalancecredit = (Tbalanceviewcredit) this.tbalancesviewcredit.getBalanceByCategory(pTcategoryviewcredit.getPk()
					.getCategoria(), pTcategoryviewcredit.getPk().getCgrupobalance(), 0, 0, taccount.getCsucursal(),
					taccount.getCoficina(), taccount.getCmoneda());

		// A missing record is built blank; an existing one is first expired so its history is kept
		// before its amounts change.
		if (tbalancecredit == null)
			tbalancecredit = createTbalanceviewcredit(pTcategoryviewcredit);
		else
			expireTbalancecreditview(tbalancecredit, pBalanceData);

		BigDecimal balance = Constant.BD_ZERO;
		BigDecimal cutbalance = Constant.BD_ZERO;
		BigDecimal pastdueBalance = Constant.BD_ZERO;
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());

		// Accrual categories ("ACC") take the provision balance at the cut date, rounded half up
		// to the currency's decimals; they get no percentage and no arrears amount.
		if (tbalance.getCtiposaldocategoria().compareTo("ACC") == 0) {
			balance = BalanceHelper.getProvisionBalance(tbalance, this.tprocessdateaccount.getFcorte(), true);
			balance = balance.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales(), BigDecimal.ROUND_HALF_UP);
			cutbalance = balance;
		} else {
			// Other categories pay a percentage of the balance: with a balance of 1000,
			// porcentajepagocapital 10 and 2 decimals, the next payment is 1000 × 10 / 100 =
			// 100.00 while the cut balance stays 1000; a zero or negative percentage leaves both
			// at zero.
			if (pTcategoryviewcredit.getPorcentajepagocapital().compareTo(Constant.BD_ZERO) > 0) {
				balance = tbalance.getSaldomonedacuenta();
				cutbalance = balance;
				if (balance.compareTo(Constant.BD_ZERO) > 0) {
					balance = balance.multiply(pTcategoryviewcredit.getPorcentajepagocapital());
					balance = balance.divide(new BigDecimal(100), tcurrencyid.getNumerodecimales(),
							BigDecimal.ROUND_HALF_UP);
				}
			}
			// Arrears for the days since the previous pay date, for example 3 per day over 4 days
			// adds 12; this reads getFproximopago before setFproximopago below replaces it, so the
			// order matters.
			if (tbalancecredit.getProvisiondiariamora().compareTo(Constant.BD_ZERO) > 0) {
				Dates dateto = new Dates(pAccountingdate);
				Dates datefrom = new Dates(tbalancecredit.getFproximopago());
				Integer days = dateto.substract(datefrom);
				pastdueBalance = tbalancecredit.getProvisiondiariamora().multiply(new BigDecimal(days));
			}
		}
		tbalancecredit.setValorproximopago(balance);
		tbalancecredit.setSaldoalcorte(cutbalance);
		tbalancecredit.setFproximopago(pPayDate);
		tbalancecredit.setSaldoacumuladomora(tbalancecredit.getSaldoacumuladomora().add(pastdueBalance));
		// Queues the current record under its own fcontablehasta.
		pBalanceData.updateReferenceBalance(tbalancecredit, tbalancecredit.getPk().getFcontablehasta());
	}

	/**
	 * Builds a blank record for a category the account has none for yet, open from the cut date
	 * and keyed to the default expiry date.
	 */
	private Tbalanceviewcredit createTbalanceviewcredit(Tcategoryviewcredit pTcategoryviewcredit) throws Exception {
		Tbalanceviewcredit tbalanceviewcredit = null;
		TbalanceviewcreditKey key = new TbalanceviewcreditKey(this.taccount.getPk().getCcuenta(),
				ApplicationDates.getDefaultExpiryDate(), "299912", pTcategoryviewcredit.getPk()
						.getCategoria(), pTcategoryviewcredit.getPk().getCgrupobalance(), 0, this.taccount.getPk()
						.getCpersona_compania());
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
		// Copied before any change, so the closed record keeps the amounts as they stood before
		// this cut.
		Tbalanceviewcredit oldbalance = (Tbalanceviewcredit) pTbalanceviewcredit.cloneMe();

		Dates dateto = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
		Dates datefrom = new Dates(pTbalanceviewcredit.getFcontabledesde(), CalculationBase.B365365);
		int days = dateto.substract(datefrom);

		BigDecimal provacum = pTbalanceviewcredit.getProvisiondiariamora().multiply(new BigDecimal(days));

		// Arrears total is saldoacumuladomora plus the daily amount for each day since
		// fcontabledesde, plus one more day: with 10 accrued, 2 per day and 5 days, 10 + 10 + 2 =
		// 22.
		provacum = pTbalanceviewcredit.getSaldoacumuladomora().add(provacum);
		provacum = provacum.add(pTbalanceviewcredit.getProvisiondiariamora());

		// Stored, rounded to the currency's decimals, only when positive; otherwise the previous
		// total stays.
		if (provacum.compareTo(Constant.BD_ZERO) > 0) {
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
			pTbalanceviewcredit.setSaldoacumuladomora(provacum.divide(Constant.BD_ONE,
					tcurrencyid.getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
		}

		pTbalanceviewcredit.setFcontabledesde(this.tprocessdateaccount.getFcorte());
		// The unpaid next payment of the ending period is added to the overdue total before
		// completeBalance sets a new one.
		pTbalanceviewcredit.setValorpagosvencidos(pTbalanceviewcredit.getValorpagosvencidos().add(
				pTbalanceviewcredit.getValorproximopago()));
		// the old record is closed the day before the cut date
		d = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
		d.addField(Calendar.DAY_OF_YEAR, -1);
		oldbalance.getPk().setFcontablehasta(d.getDate());
		pBalanceData.updateReferenceBalance(oldbalance, oldbalance.getPk().getFcontablehasta());
	}

	/**
	 * Returns the cut date itself when any existing record still has a positive next payment;
	 * otherwise, also with no records, the cut date plus the product's grace days when these are
	 * set and above zero, for example cut date plus 5 days.
	 */
	private Date getPayDate() throws Exception {
		Date paydate = null;
		boolean adddays = false;

		// grace days apply unless some balance still has a pending next payment
		if (this.tbalancesviewcredit == null || this.tbalancesviewcredit.size() == 0)
			adddays = true;
		else {
			for (Tbalanceviewcredit obj : tbalancesviewcredit) {
				adddays = true;
				if (obj.getValorproximopago().compareTo(Constant.BD_ZERO) > 0) {
					adddays = false;
					break;
				}
			}
		}

		if (!adddays)
			paydate = this.tprocessdateaccount.getFcorte();
		else {
			Dates dates = new Dates(this.tprocessdateaccount.getFcorte(), CalculationBase.B365365);
			if (this.tcreditviewproduct.getDiasgraciapago() != null && this.tcreditviewproduct.getDiasgraciapago() > 0)
				dates.addField(Calendar.DAY_OF_YEAR, this.tcreditviewproduct.getDiasgraciapago());
			paydate = dates.getDate();
		}
		return paydate;
	}

}
