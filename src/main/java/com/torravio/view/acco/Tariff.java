/*
 * getRateToApply walks three tariff sources in order and stops at the first one that yields a
 * rate. The first is the general tariff from FinancialHelper, used when the account names one. The
 * second is the account's own tariff rows, read through an HQL query. The last is the product
 * tariff, whose term comes from the account view's maturity date. Each source row gives a
 * referential rate code, an operator and a margin, and getRate turns these into a number using the
 * referential rate for the account's company and currency. The general and account lookups both
 * use a fixed term of 1, and only the product lookup uses a computed term in days.
 */
package com.torravio.view.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.tariff.Taccountratetariff;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Resolves the interest rate for one account. The general rate tariff is tried first, then the
 * account's own tariff, then the product tariff. A TorravioException GEN009 is thrown if none of
 * them yields a rate.
 */
public class Tariff {

	/**
	 * Fetched once in the constructor; every tariff and referential rate lookup in this class goes
	 * through it.
	 */
	private FinancialHelper financialhelper;
	private Taccount taccount;

	/**
	 * Turns whole months into days for the product tariff term and sets the size of the day
	 * difference in getMonths, so one month of term counts as 30 days.
	 */
	private static final int DAYSOFMONTH = 30;

	/**
	 * Selects the account's tariff rows whose fhasta equals the default expiry timestamp, for the
	 * account's company, category and currency; term and amount are filtered in Java afterwards.
	 */
	private static final String HQL_ACCOUNT_RATES = "from com.torravio.hb.persistence.tariff.Taccountratetariff t "
			+ "  where t.pk.ccuenta = :account "
			+ " and t.pk.fhasta = :v_timestamp "
			+ " and t.pk.cpersona_compania = :cia "
			+ " and t.pk.categoria = :category "
			+ " and t.pk.cmoneda = :currency ";

	public Tariff(Taccount pTaccount) throws Exception {
		this.taccount = pTaccount;
		this.financialhelper = FinancialHelper.getInstance();
	}

	/**
	 * A null rate at each stage hands over to the next stage, and getTproductoratetariff either
	 * returns a non-null rate or throws GEN009. Every stage goes through getRate, so a tariff row
	 * whose operator is not one of the three handled values also counts as no rate.
	 */
	public BigDecimal getRateToApply(BigDecimal pAmount, String pCategory,
			String pBalancegroup) throws Exception {
		BigDecimal rate = null;

		if (this.taccount.getCtarifariotasa() != null) {
			Tgeneralrate tgeneralRate = this.financialhelper
					.getTgeneralRatetariff(
							this.taccount.getCtarifariotasa(),
							this.taccount.getPk().getCpersona_compania(),
							pCategory, pBalancegroup,
							this.taccount.getCmoneda(), pAmount,
							1);
			if (tgeneralRate != null) {
				rate = getRate(tgeneralRate.getCtasareferencial(),
						tgeneralRate.getRelacionmatematica(),
						tgeneralRate.getMargen());
			}
		}

		if (rate == null) {
			Taccountratetariff taccountratetariff = null;
			taccountratetariff = this.getAccountrate(pCategory,
					pAmount, 1);

			// Sin tasa general se aplica la tasa definida por cuenta
			if (taccountratetariff != null) {
				rate = getRate(taccountratetariff.getCtasareferencial(),
						taccountratetariff.getRelacionmatematica(),
						taccountratetariff.getMargen());
			}
		}

		// Always called: when rate is already set, this only confirms it is non-null and returns
		// it unchanged.
		rate = getTproductoratetariff(rate, pAmount, pCategory, pBalancegroup);

		return rate;
	}

	private BigDecimal getTproductoratetariff(BigDecimal rate,
			BigDecimal pAmount, String pCategory, String pBalancegroup)
			throws Exception {
		int plazo = 0;
		if (rate == null) {
			/* obteniendo información del tviewaccount */
			Tviewaccount tviewAccount = ViewHelper.getInstance()
					.getTviewAccount(
							this.taccount.getPk().getCpersona_compania(),
							this.taccount.getPk().getCcuenta());
			// The term is the whole months from the reopening date (or the opening date when there
			// is none) to maturity, times 30. An account without a maturity date gets term 1, and
			// a maturity before the start date gives 0 months and so term 0.
			if (tviewAccount.getFvencimiento() != null) {
				plazo = getMesesFechas(
						tviewAccount.getFvencimiento(),
						(this.taccount.getFreapertura() == null) ? this.taccount
								.getFapertura() : this.taccount.getFreapertura());
				plazo = DAYSOFMONTH * plazo;
			} else {
				plazo = 1;
			}

			Tproductratetariff tproductratetariff = this.financialhelper
					.getTproductratetariff(this.taccount, pCategory,
							pBalancegroup, pAmount, plazo);
			if (tproductratetariff != null) {
				rate = getRate(tproductratetariff.getCtasareferencial(),
						tproductratetariff.getRelacionmatematica(),
						tproductratetariff.getMargen());
			}
		}

		// Reached with a null rate only when all three stages found nothing; the message carries
		// the account and product keys, category, balance group, currency and amount.
		if (rate == null)
			throw new TorravioException(
					"GEN009",
					"TARIFARIO TASAS NO DEFINID0 CUENTA {0} SUB {1} G.PRO {2} PRO {3} CAT {4} G.bal {5} MON {6} PLAZO {7} MONTO {8}",
					new Object[] { this.taccount.getPk().getCcuenta(),
							this.taccount.getCsubsistema(),
							this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto(), pCategory,
							pBalancegroup, this.taccount.getCmoneda(), 1,
							pAmount });
		return rate;
	}

	/**
	 * Combines the referential rate with the margin: '+' adds, '-' subtracts and '%' multiplies,
	 * so base 5 with margin 0.5 gives 5.5, 4.5 or 2.5. Any other operator returns null.
	 */
	private BigDecimal getRate(String pReferencialrate,
			String mathematicoperator, BigDecimal pMargin) throws Exception {
		BigDecimal rate = null;
		BigDecimal baserate = null;

		Treferentialrates treferencialrates = null;
		treferencialrates = this.financialhelper.getTreferencialrates(
				this.taccount.getPk().getCpersona_compania(), pReferencialrate,
				this.taccount.getCmoneda());

		baserate = treferencialrates.getTasa();

		if (mathematicoperator.compareTo("+") == 0)
			rate = baserate.add(pMargin);
		if (mathematicoperator.compareTo("-") == 0)
			rate = baserate.subtract(pMargin);
		if (mathematicoperator.compareTo("%") == 0)
			rate = baserate.multiply(pMargin);

		return rate;
	}

	private Taccountratetariff getAccountrate(String pCategory,
			BigDecimal pAmount, Integer pTerm) throws Exception {
		Taccountratetariff taccountratetariff = null;

		// Runs only when the account has a tariff code; otherwise the method returns null straight
		// away.
		if (this.taccount.getCtarifario() != null) {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(Tariff.HQL_ACCOUNT_RATES);
			utilHB.setInteger("cia", this.taccount.getPk()
					.getCpersona_compania());
			utilHB.setString("account", this.taccount.getPk().getCcuenta());
			utilHB.setString("category", pCategory);
			utilHB.setString("currency", this.taccount.getCmoneda());
			utilHB.setTimestamp("v_timestamp",
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			List<Taccountratetariff> rates = null;
			// HB004 from the query is treated as no rows, so rates stays null and the account
			// stage yields nothing; any other code is rethrown.
			try {
				rates = (List<Taccountratetariff>) utilHB.getList();
			} catch (TorravioException ex) {
				if (ex.getCode().compareTo("HB004") != 0)
					throw ex;
			} catch (Exception e) {
				throw e;
			}

			taccountratetariff = this.getTaccountratetariff(rates, pAmount,
					pTerm);
		}

		return taccountratetariff;
	}

	/**
	 * Returns the first row, in query order, whose term and amount ranges both contain the
	 * arguments, with bounds inclusive; with term 1 a row needs plazominimo <= 1 <= plazomaximo. A
	 * null list or no match gives null.
	 */
	private Taccountratetariff getTaccountratetariff(
			List<Taccountratetariff> rates, BigDecimal pAmount, Integer pTerm) {
		Taccountratetariff taccountratetariff = null;

		if (rates != null) {
			for (Taccountratetariff obj : rates) {
				if ((obj.getPlazominimo().compareTo(pTerm) <= 0)
						&& (obj.getPlazomaximo().compareTo(pTerm) >= 0)
						&& (obj.getMontominimo().compareTo(pAmount) <= 0)
						&& (obj.getMontomaximo().compareTo(pAmount) >= 0)) {
					taccountratetariff = obj;
					break;
				}
			}
		}
		return taccountratetariff;
	}

	/**
	 * Reads year, month and day from fixed character positions of each date's text (0-4, 5-7,
	 * 8-10), after cutting the start date to its first ten characters. The result is 0 unless the
	 * start is on or before maturity.
	 */
	private int getMesesFechas(Date fVencimiento, Date fDesde) {
		int meses = 0;
		int diaFinal = 0;
		int mesFinal = 0;
		int anioFinal = 0;
		int diaInicio = 0;
		int mesInicio = 0;
		int anioInicio = 0;
		String fechaVencimiento = fVencimiento.toString();
		String fechaDesde = fDesde.toString().substring(0, 10);

		diaFinal = Integer.parseInt(fechaVencimiento.substring(8, 10));
		mesFinal = Integer.parseInt(fechaVencimiento.substring(5, 7));
		anioFinal = Integer.parseInt(fechaVencimiento.substring(0, 4));

		diaInicio = Integer.parseInt(fechaDesde.substring(8, 10));
		mesInicio = Integer.parseInt(fechaDesde.substring(5, 7));
		anioInicio = Integer.parseInt(fechaDesde.substring(0, 4));

		if ((anioInicio < anioFinal)
				|| ((anioInicio == anioFinal) && (mesInicio < mesFinal))
				|| ((anioInicio == anioFinal) && (mesInicio == mesFinal) && (diaInicio <= diaFinal))) {
			meses = getMonths(mesInicio, mesFinal, anioInicio, anioFinal,
					diaInicio, diaFinal);
		}
		return meses;
	}

	/**
	 * Counts month and year steps, then adds the day difference divided by 30 with integer
	 * truncation, so only a difference of exactly plus or minus 30 changes the result. For
	 * example, start day 31 and end day 1 one month later give 1 + (-30/30) = 0 months, while day
	 * 15 to day 20 six months later gives 6.
	 */
	private int getMonths(int mesInicio, int mesFinal, int anioInicio,
			int anioFinal, int diaInicio, int diaFinal) {
		int dies = 0;
		int meses = 0;
		int anios = 0;
		anios = anioFinal - anioInicio;
		dies = diaFinal - diaInicio;
		if (dies != 0) {
			dies = dies / DAYSOFMONTH;
		}
		meses = mesFinal - mesInicio + 12 * anios + dies;
		return meses;
	}

}
