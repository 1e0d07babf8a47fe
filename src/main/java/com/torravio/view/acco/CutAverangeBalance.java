/*
 * Keeps a running average of several account balances over the current cut cycle and saves it. The
 * constructor takes the cut frequency and cut day from the account view, or else from the product
 * view. Only when a frequency is found does it run calculate. calculate first sets the day counts
 * through fillDays and fillMonthDays. It then loads or creates the average record, updates four
 * balance and average pairs through calculateAverage, and saves the record once.
 */
package com.torravio.view.acco;

import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.TcutaveragebalanceaccountKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.common.ViewProperties;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

public class CutAverangeBalance {

	private Taccount taccount;

	/**
	 * Frequency id used to look up the cycle length; null stops any calculation.
	 */
	private Integer cutfrequency;

	/**
	 * Day of the month of the cut; 31 makes fillMonthDays move to the month's last day.
	 */
	private Integer cutday;

	/**
	 * Days from the calculation date through the cut date, both counted; it weights the current
	 * balance.
	 */
	private Integer calculatedays = 0;

	/**
	 * Cycle length in days, the divisor of every average.
	 */
	private Integer cycleday = 0;

	private Date cutdate;

	private Integer frequencyDays;

	public CutAverangeBalance(Taccount pTaccount, Date pDate, Date pCutdate)
			throws Exception {
		this.taccount = pTaccount;
		cutdate = pCutdate;
		ViewAccount viewaccount = new ViewAccount(this.taccount);
		cutday = viewaccount.getTviewAccount().getDiacorte();
		cutfrequency = viewaccount.getTviewAccount().getCfrecuencia_corte();
		// Frequency and cut day are taken as a pair, so an account without a frequency also takes
		// the product's cut day.
		if (cutfrequency == null) {
			cutfrequency = viewaccount.getTviewProduct().getCfrecuencia_corte();
			cutday = viewaccount.getTviewProduct().getDiacorte();
		}
		// With no frequency at either level, the object is built but nothing is calculated or
		// saved.
		if (cutfrequency != null) {
			this.calculate(pDate);
		}
	}

	/**
	 * A 30-day frequency sets calculatedays and cycleday from calendar months; any other frequency
	 * uses its number of days as the cycle.
	 */
	private void calculate(Date pDate) throws Exception {
		int opendatedays = 0;
		this.fillDays(pDate);
		String opening_averange = ViewProperties.getInstance().getValue(
				"opening_averange");
		// When opening averages are enabled, an account opened inside the cycle is averaged over
		// its days open (cut date minus opening date, plus one). A count larger than the cycle is
		// reset to 0, so the full cycle is used.
		if (opening_averange.compareTo("true") == 0
				&& this.taccount.getFapertura() != null) {
			Dates opendagtes = new Dates(this.taccount.getFapertura(),
					CalculationBase
							.getCalculationBase(CalculationBase.B365365
									.getBase()));
			Dates cutdates = new Dates(this.cutdate, CalculationBase
					.getCalculationBase(CalculationBase.B365365.getBase()));
			opendatedays = cutdates.substract(opendagtes) + 1;
			if (opendatedays > this.cycleday) {
				opendatedays = 0;
			}
		}

		// A missing record for this account, company and date is created with all zero amounts, so
		// the first update averages against zero.
		Tcutaveragebalanceaccount tcutaveragebalanceaccount = ViewHelper
				.getInstance().getTcutaveragebalanceaccount(
						this.taccount.getPk().getCcuenta(),
						this.taccount.getPk().getCpersona_compania(), pDate);
		if (tcutaveragebalanceaccount == null) {
			tcutaveragebalanceaccount = createTcutaveragebalanceaccount(pDate);
		}
		tcutaveragebalanceaccount.setFcontablecalculo(pDate);
		AccountBalances accountbalances = new AccountBalances(
				this.taccount, pDate);
		BigDecimal averange = null;
		BigDecimal balance = accountbalances.getAccountant();
		// Each pair is updated only for a non-null balance, and the stored balance is replaced
		// only after the average, because calculateAverage needs the previous balance to remove
		// its weight.
		if (balance != null) {
			averange = this
					.calculateAverage(
							balance,
							tcutaveragebalanceaccount.getSaldo(),
							tcutaveragebalanceaccount.getPromedio(),
							this.cycleday, this.calculatedays, opendatedays);
			tcutaveragebalanceaccount.setSaldo(balance);
			tcutaveragebalanceaccount.setPromedio(averange);
		}
		balance = accountbalances.getEffective();
		if (balance != null) {
			averange = this
					.calculateAverage(
							balance,
							tcutaveragebalanceaccount.getSaldoefectivo(),
							tcutaveragebalanceaccount.getPromedioefectivo(),
							this.cycleday, this.calculatedays, opendatedays);
			tcutaveragebalanceaccount.setSaldoefectivo(balance);
			tcutaveragebalanceaccount.setPromedioefectivo(averange);
		}
		balance = accountbalances.getLocalretentions();
		if (balance != null) {
			averange = this.calculateAverage(balance,
					tcutaveragebalanceaccount.getSaldochequeslocales(),
					tcutaveragebalanceaccount.getPromediochequeslocales(),
					this.cycleday, this.calculatedays, opendatedays);
			tcutaveragebalanceaccount.setSaldochequeslocales(balance);
			tcutaveragebalanceaccount.setPromediochequeslocales(averange);
		}
		balance = accountbalances.getRemitretentions();
		if (balance != null) {
			averange = this.calculateAverage(balance,
					tcutaveragebalanceaccount.getSaldochequesremesas(),
					tcutaveragebalanceaccount.getPromediochequesremesas(),
					this.cycleday, this.calculatedays, opendatedays);
			tcutaveragebalanceaccount.setSaldochequesremesas(balance);
			tcutaveragebalanceaccount.setPromediochequesremesas(averange);
		}
		Helper.saveOrUpdate(tcutaveragebalanceaccount.getClass().getName(),
				tcutaveragebalanceaccount);
	}

	/**
	 * Total balance-days are the old average times the cycle; the old balance's share for the
	 * remaining days is taken out and the new balance's share put in, then the sum is divided by
	 * the cycle. Example: cycle 30, 11 days left, old balance and average 100, new balance 160
	 * give 3000 - 1100 + 1760 = 3660, and 3660 / 30 = 122. A positive pOpenDate replaces the cycle
	 * length.
	 */
	public BigDecimal calculateAverage(BigDecimal pNewBalance,
			BigDecimal pOldBalance, BigDecimal pOldAverange, int pCycledays,
			int pCalculatedays, int pOpenDate) throws Exception {
		BigDecimal v_newBalance = Constant.BD_ZERO;
		BigDecimal v_oldBalance = Constant.BD_ZERO;
		BigDecimal v_newAverange = Constant.BD_ZERO;
		BigDecimal v_oldAverange = Constant.BD_ZERO;

		if (pNewBalance != null) {
			v_newBalance = pNewBalance.multiply(new BigDecimal(pCalculatedays));
		}
		if (pOpenDate > 0) {
			pCycledays = pOpenDate;
		}
		if (pOldBalance != null) {
			v_oldBalance = pOldBalance.multiply(new BigDecimal(pCalculatedays));
			v_oldAverange = pOldAverange.multiply(new BigDecimal(pCycledays));
		}
		v_newAverange = v_oldAverange.subtract(v_oldBalance).add(v_newBalance);
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance()
				.getTcurrencyid(this.taccount.getCmoneda());
		// Scale is the account currency's decimal count, rounding halves down; a zero cycle length
		// makes divide throw ArithmeticException.
		return v_newAverange.divide(
				new BigDecimal(pCycledays),
				tcurrencyid.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_DOWN);
	}

	/**
	 * Builds an unsaved record keyed by account, default expiry date and company, with every
	 * amount at zero.
	 */
	private Tcutaveragebalanceaccount createTcutaveragebalanceaccount(
			Date pDate) throws Exception {
		TcutaveragebalanceaccountKey i_cutAverageBalanceKey = new TcutaveragebalanceaccountKey(
				taccount.getPk().getCcuenta(), FormatDates
						.getDefaultExpiryDate(), taccount.getPk()
						.getCpersona_compania());
		Tcutaveragebalanceaccount tcutaveragebalanceaccount = new Tcutaveragebalanceaccount(
				i_cutAverageBalanceKey, pDate);
		tcutaveragebalanceaccount.setFcontablecalculo(pDate);
		tcutaveragebalanceaccount.setPromedio(new BigDecimal("0"));
		tcutaveragebalanceaccount.setPromedioefectivo(new BigDecimal("0"));
		tcutaveragebalanceaccount.setPromediochequeslocales(new BigDecimal("0"));
		tcutaveragebalanceaccount.setPromediochequesremesas(new BigDecimal("0"));
		tcutaveragebalanceaccount.setSaldo(new BigDecimal("0"));
		tcutaveragebalanceaccount.setSaldoefectivo(new BigDecimal("0"));
		tcutaveragebalanceaccount.setSaldochequeslocales(new BigDecimal("0"));
		tcutaveragebalanceaccount.setSaldochequesremesas(new BigDecimal("0"));
		return tcutaveragebalanceaccount;
	}

	private void fillDays(Date pDate) throws Exception {
		Tfrecuencyid tfrecuencyid = FinancialHelper.getInstance()
				.getTfrecuencyid(this.cutfrequency);
		this.frequencyDays = tfrecuencyid.getNumerodias();
		// The days to the cut are counted alike for every frequency; one other than 30 days takes
		// its own number of days as the cycle.
		fillMonthDays(pDate);
		if (this.frequencyDays != 30) {
			this.cycleday = this.frequencyDays;
		}

	}

	/**
	 * Example on a 365/365 base: cut date 31 March and pDate 15 March give calculatedays 16 + 1 =
	 * 17. pDate one month back is 15 February, which cut day 31 moves to the end of February, so
	 * cycleday counts from there to 31 March.
	 */
	private void fillMonthDays(Date pDate) throws Exception {
		Dates cutdates = new Dates(cutdate, CalculationBase
				.getCalculationBase(CalculationBase.B365365.getBase()));
		Dates calculatedates = new Dates(pDate, CalculationBase
				.getCalculationBase(CalculationBase.B365365.getBase()));

		int originalcutday = this.cutday;

		this.calculatedays = cutdates.substract(calculatedates) + 1;
		
		calculatedates.addField(Calendar.MONTH, -1);
		if (originalcutday == 31) {
			calculatedates.setField(Calendar.DATE, calculatedates.getGregorianCalendar()
					.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		
		this.cycleday = cutdates.substract(calculatedates);
	}

}
