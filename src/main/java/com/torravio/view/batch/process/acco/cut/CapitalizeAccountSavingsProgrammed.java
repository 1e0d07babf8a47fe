/*
 * Capitalizes the accrued interest of a programmed savings account into financial postings.
 * process first capitalizes the passive interest provision and stops when the account has no
 * usable balance. When the term ends it then capitalizes the award interest directly; otherwise it
 * first reverses the award provision and then capitalizes the award interest. The steps share the
 * secuence field, which carries the movement sequence from one posting to the next. They also
 * share the thread's TransactionData: outside batch mode, its current FinancialTransaction
 * receives later postings instead of a new one being created.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.EventTypes;
import com.torravio.view.acco.capitalize.CapitalizeAccount;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

public class CapitalizeAccountSavingsProgrammed extends CapitalizeAccount {

	/**
	 * Last movement sequence read from a request. When positive, it is written onto later requests
	 * and onto the current financial response, so successive postings keep one sequence.
	 */
	private int secuence;

	private BigDecimal amountTotalBloq = BigDecimal.ZERO;

	/**
	 * Starts true and is cleared by calculateProvision when the account has no balances or none in
	 * the requested category; process reads it to skip the award steps.
	 */
	private boolean hasbalances = true;

	/**
	 * terminaPlazo selects the award path: true capitalizes the award interest at once, false
	 * reverses the award provision first. The call order matters, because each posting updates the
	 * sequence that the next one reuses.
	 */
	public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, boolean terminaPlazo,
			BigDecimal totalBloq) throws Exception {

		this.amountTotalBloq = totalBloq;

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				pTaccount.getCsubsistema(), ProcessTypes.CAPITALIZE.getProcess(), pTaccount.getPk()
						.getCpersona_compania());

		// Passive interest is always capitalized first, under the CAPITALIZE event, and this call
		// is what sets hasbalances.
		this.calculateProvision(pFinancialRequest, pTaccount, BalanceTypes.PASIVE_INTEREST.getCategory(), event, "N");

		if (!hasbalances)
			return;

		if (terminaPlazo) {
			// Clearing the thread's financial transaction makes the next non-batch posting start a
			// new FinancialTransaction instead of being appended to the previous one.
			TransactionHelper.getTransactionData().setFinancialTransaction(null);
			this.capitalizationAward(pFinancialRequest, event, pTaccount);
		} else {
			event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
					EventTypes.REVERSE_AWARD_PROVISION.getEvent(), pTaccount.getPk().getCpersona_compania());

			this.reverseAwardProvision(pFinancialRequest, pTaccount, BalanceTypes.AWARD_INTEREST.getCategory(), event);

			// Carries the reversal posting's sequence into the request, so the award
			// capitalization continues the same movement.
			if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
				pFinancialRequest.setSequencemovement(TransactionHelper.getTransactionData().getFinancialTransaction()
						.getFinancialResponse().getSequencemovement());
			this.capitalizationAward(pFinancialRequest, event, pTaccount);
		}
	}

	private void capitalizationAward(FinancialRequest pFinancialRequest, Tsubsystemtransactionevent event,
			Taccount pTaccount) throws Exception {
		// Previous items are discarded, and the CAPITALIZE event is reloaded whatever event the
		// caller passed in.
		pFinancialRequest.cleanItems();
		event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
				ProcessTypes.CAPITALIZE.getProcess(), pTaccount.getPk().getCpersona_compania());

		this.calculateProvision(pFinancialRequest, pTaccount, BalanceTypes.AWARD_INTEREST.getCategory(), event, "P");
	}

	/**
	 * Reverses the award provision of the current period. It compares the balance in the pair
	 * item's balance group with the category balance looked up without a group. Example: a total
	 * of 120 against a current period of 100 gives difAmount 20, and 100 is reversed; a total of
	 * 80 against 100 gives difAmount -20, and only 80 is reversed. Nothing is posted unless the
	 * resulting amount is positive.
	 */
	private void reverseAwardProvision(FinancialRequest pFinancialRequest, Taccount pTaccount, String categoryInterest,
			Tsubsystemtransactionevent event) throws Exception {
		TransactionHelper.getTransactionData().setFinancialTransaction(null);
		pFinancialRequest.cleanItems();
		FinancialRequest fRequest = pFinancialRequest.cloneMe();
		Integer sequencemovement = 0;
		if (fRequest.getSequencemovement() != null) {
			sequencemovement = fRequest.getSequencemovement();

			pFinancialRequest.setSequencemovement(sequencemovement);
		}
		AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Tbalance tbalancePeriodoActual = null;

		if (accobal.getTbalances() == null || accobal.getTbalances().size() == 0)
			return;
		BigDecimal amountPeriodoActual = Constant.BD_ZERO;
		BigDecimal amount = Constant.BD_ZERO;
		BigDecimal difAmount = Constant.BD_ZERO;
		Transaction transaction = new Transaction(event.getPk().getCsubsistema(), event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		// The pair item's balance group is what identifies the current-period balance.
		Titemdefinition pairItem = transaction.getTitemdefinition(titemdefinition.getRubro_par());

		tbalancePeriodoActual = accobal.getTbalances().getBalanceByCategory(categoryInterest,
				pairItem.getCgrupobalance(), Integer.valueOf(0), Integer.valueOf(0), pTaccount.getCsucursal(),
				pTaccount.getCoficina(), pTaccount.getCmoneda());

		Tbalance tbalance = null;
		tbalance = accobal.getTbalances().getBalanceByCategory(categoryInterest, Integer.valueOf(0), Integer.valueOf(0),
				pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
		// Without a current-period balance there is nothing to reverse, even if the category total
		// exists.
		if (tbalancePeriodoActual == null)
			return;

		amountPeriodoActual = BalanceHelper.getProvisionBalance(tbalancePeriodoActual,
				pFinancialRequest.getAccountingDate(), false);

		amount = BalanceHelper.getProvisionBalance(tbalance, pFinancialRequest.getAccountingDate(), false);

		difAmount = amount.subtract(amountPeriodoActual);

		if (BigDecimal.ZERO.compareTo(difAmount) > 0) {
			amountPeriodoActual = amount;
		}

		if (pFinancialRequest.isBatch() && (amountPeriodoActual.compareTo(Constant.BD_ZERO) > 0)) {
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
					tbalancePeriodoActual.getPk().getCmoneda_cuenta());
			// Dividing by 1 with the currency's decimal count and rounding mode 4 (half up) rounds
			// the amount; for example, 12.3456 with 2 decimals becomes 12.35. Rounding happens
			// only for batch requests with a positive amount.
			amountPeriodoActual = amountPeriodoActual.divide(new BigDecimal(1),
					tcurrencyid.getNumerodecimales().intValue(), 4);
		}

		if (amountPeriodoActual.compareTo(Constant.BD_ZERO) > 0) {
			if (pFinancialRequest.getSequencemovement() != null)
				secuence = pFinancialRequest.getSequencemovement();

			boolean afectaPeriodoAnterior = false;

			this.processReverseTransaction(pFinancialRequest, pTaccount, amountPeriodoActual,
					tbalancePeriodoActual, event, titemdefinition, afectaPeriodoAnterior, tbalance, difAmount);
		}
	}

	/**
	 * Builds two items for the same amount, the event item and its pair item, and posts them. On
	 * the qualifying path it first cuts the amount down to the share earned by one rate point.
	 */
	private void processReverseTransaction(FinancialRequest pFinancialRequest, Taccount pTaccount, BigDecimal pAmount,
			Tbalance pBalancePeriodoActual, Tsubsystemtransactionevent event, Titemdefinition titemdefinition,
			boolean afectaPeriodoAnterior, Tbalance pBalanceTotal, BigDecimal difAmount) throws Exception {

		String accountingstatus = pBalancePeriodoActual.getCestatuscuenta();

		Dates accountingDate = new Dates(pFinancialRequest.getAccountingDate(), CalculationBase.B365365);
		Dates fApertura = new Dates(pTaccount.getFapertura(), CalculationBase.B365365);
		// The elapsed term is the day difference between the accounting date and the opening date,
		// divided by the getDay() value of B365365. It is compared with the MESESAHORROMINIMO
		// parameter.
		int month =(int) (accountingDate.substract(fApertura) / CalculationBase.B365365.getDay());
		
		if (pBalancePeriodoActual == null)
			return;
		FinancialRequest financialRequest = pFinancialRequest;

		if (secuence > 0) {
			financialRequest.setSequencemovement(secuence);
			if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
				TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse()
						.setSequencemovement(secuence);
		}

		// Batch requests are reused after clearing their items; other requests are posted from a
		// clone made with cloneMe.
		if (financialRequest.isBatch()) {
			financialRequest.cleanItems();
		} else {
			financialRequest = pFinancialRequest.cloneMe();
		}
		
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		// Both the process date and the value date are set to the accounting date.
		financialRequest.setProcessdate(financialRequest.getAccountingDate());
		financialRequest.setValuedate(financialRequest.getProcessdate());
		
		TsystemparametercompanyKey KeyMonthMinimum = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),
				"MESESAHORROMINIMO", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tsystemparametercompany monthMinimum = (Tsystemparametercompany) Helper.getBean(
				Tsystemparametercompany.class, KeyMonthMinimum);
		
		TsystemparametercompanyKey Keyproducts = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),
				"04_PRODPRECANAHOP", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tsystemparametercompany products = (Tsystemparametercompany) Helper.getBean(
				Tsystemparametercompany.class, Keyproducts);
		
		// Reduce the award to one rate point when the minimum term is reached and the product is not listed
		if(month >= monthMinimum.getValornumerico().intValueExact() && products.getValortexto().indexOf(pTaccount.getCproducto()) == -1){			
			// The numeric parameter must be integral, since intValueExact throws on a fractional
			// value. The product test uses indexOf, so a code that appears anywhere inside the
			// parameter text counts as listed. Worked example with a year base of 365: a daily
			// rate of 0.000136986 gives a rate of about 5, so rateNew is 4; for an amount of 200,
			// pAmountNew = 200×4/5 = 160.00, which leaves 40 to post.
			TviewaccountKey tviewaccountKey = new TviewaccountKey(pTaccount.getPk().getCcuenta(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pTaccount.getPk().getCpersona_compania());

			Tviewaccount tviewaccount = (Tviewaccount) Helper.getBean(Tviewaccount.class, tviewaccountKey);	
			
			// Daily rate times the year base of the account's passive calculation base, times 100,
			// gives the annual rate in percent.
			BigDecimal rate = pBalancePeriodoActual.getTasadia().multiply(new BigDecimal(CalculationBase
					.getCalculationBase(tviewaccount.getCbasecalculopasiva())
					.getYearBase())).multiply(new BigDecimal(100));
			
			BigDecimal rateNew = rate.subtract(BigDecimal.ONE);
			
			BigDecimal pAmountNew = pAmount.multiply(rateNew).divide(rate, 2, RoundingMode.HALF_UP);
			
			pAmount = pAmount.subtract(pAmountNew);
			
	    }
		
		// Flagged to expire the category and to set the daily provision to zero, and it carries
		// the balance's accounting status.
		ItemRequest itemCre = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk()
				.getCpersona_compania(), pTaccount.getPk().getCcuenta(), Integer.valueOf(0), pAmount,
				pTaccount.getCmoneda());
		itemCre.setAccountstatus(accountingstatus);
		itemCre.setExpirecategory(true);		
		itemCre.setUpdateDailyProvisionToZero(true);
		financialRequest.addItem(itemCre);

		// The pair item for the same amount, so the two entries mirror each other.
		ItemRequest itemDeb = new ItemRequest(titemdefinition.getRubro_par(), pTaccount.getPk()
				.getCpersona_compania(), pTaccount.getPk().getCcuenta(), Integer.valueOf(0), pAmount,
				pTaccount.getCmoneda());
		itemDeb.setUpdateDailyProvisionToZero(true);
		financialRequest.addItem(itemDeb);
		
		if (afectaPeriodoAnterior) {
			this.addItemPeriodoAnterior(financialRequest, difAmount, pTaccount, pBalanceTotal);
		}

		// Batch always creates a new FinancialTransaction on the thread's transaction and balance
		// data. Otherwise the posting is appended to the current transaction when one exists.
		if (financialRequest.isBatch()) {
			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		} else {
			if (TransactionHelper.getTransactionData().getFinancialTransaction() == null)
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			else
				TransactionHelper.getTransactionData().getFinancialTransaction()
						.processTransaction(financialRequest);
		}
	}

	/**
	 * Adds an item for difAmount on the item of the REVERSE_AWARDPROV_EARLIER event, using the
	 * accounting status of the total balance.
	 */
	private void addItemPeriodoAnterior(FinancialRequest financialRequest, BigDecimal difAmount, Taccount pTaccount,
			Tbalance pBalanceTotal) throws Exception {

		Tsubsystemtransactionevent eventEarlier = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				pTaccount.getCsubsistema(), EventTypes.REVERSE_AWARDPROV_EARLIER.getEvent(),
				pTaccount.getPk().getCpersona_compania());

		Transaction transaction = new Transaction(eventEarlier.getPk().getCsubsistema(),
				eventEarlier.getCtransaccion(), eventEarlier.getVersiontransaccion());

		Titemdefinition titemdefinitionA = transaction.getTitemdefinition(eventEarlier.getRubro());

		this.addItem(financialRequest, difAmount, titemdefinitionA, pTaccount, pBalanceTotal.getCestatuscuenta(),
				true);
	}

	/**
	 * Reads the provision balance of the category and rounds it to the currency's decimals. When
	 * the APLICARENDFIN parameter equals 1, it computes tax. It posts the tax on its own
	 * transaction if the tax is non-zero, then capitalizes the remaining amount. tipo is not read
	 * here.
	 */
	private void calculateProvision(FinancialRequest pFinancialRequest, Taccount pTaccount, String categoryInterest,
			Tsubsystemtransactionevent event, String tipo) throws Exception {

		AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);

		if (accobal.getTbalances() == null || accobal.getTbalances().size() == 0) {
			this.hasbalances = false;
			return;
		}

		BigDecimal amount = Constant.BD_ZERO;

		Tbalance tbalance = accobal.getTbalances().getBalanceByCategory(categoryInterest, Integer.valueOf(0),
				Integer.valueOf(0), pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());

		if (tbalance == null) {
			this.hasbalances = false;
			return;
		}

		amount = BalanceHelper.getProvisionBalance(tbalance, pFinancialRequest.getAccountingDate(), false);

		if (amount.compareTo(Constant.BD_ZERO) > 0) {
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
					tbalance.getPk().getCmoneda_cuenta());
			amount = amount.divide(new BigDecimal(1), tcurrencyid.getNumerodecimales().intValue(), 4);
		}

		if (amount.compareTo(Constant.BD_ZERO) > 0) {
			if (pFinancialRequest.getSequencemovement() != null)
				secuence = pFinancialRequest.getSequencemovement();

			BigDecimal finalTax = amount;
			// The tax value lives in the superclass and persists between calls. Resetting it stops
			// a previous call's tax from triggering the tax posting or a retention here.
			super.setTaxValue(BigDecimal.ZERO);

			long aplica = getParametro("APLICARENDFIN", pFinancialRequest.getCompany());
			if (aplica == 1) {
				// Category and balance group are defaulted only when unset.
				// verifyAccumulationAccount runs before the category is forced to the one being
				// capitalized.
				if (super.getCategory() == null)
					super.setCategory(categoryInterest);
				if (super.getCgrupobalance() == null)
					super.setCgrupobalance(BalancegroupTypes.LIABILITIES.getCode());
				super.verifyAccumulationAccount(pTaccount);
				super.setCategory(categoryInterest);
				finalTax = super.addTax(pFinancialRequest, pTaccount, amount);
			}

			// The tax posting uses the caller's request under the event's transaction, with the
			// shared sequence applied first.
			if (super.getTaxValue().compareTo(BigDecimal.ZERO) != 0) {
				pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
				pFinancialRequest.setTransaction(event.getCtransaccion());
				pFinancialRequest.setVersion(event.getVersiontransaccion());
				if (secuence > 0) {
					pFinancialRequest.setSequencemovement(secuence);
					if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
						TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse()
								.setSequencemovement(secuence);
				}
				new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			}
			// The amount capitalized is the provision, net of tax when addTax ran.
			this.processTransaction(pFinancialRequest, pTaccount, finalTax, tbalance, categoryInterest, event);
		}
	}

	/**
	 * The item definition is chosen by category, by the balance's group and by its accounting
	 * status. The capitalized amount is posted as one item. A positive tax then registers a
	 * retention against the available balance.
	 */
	private void processTransaction(FinancialRequest pFinancialRequest, Taccount pTaccount, BigDecimal pAmount,
			Tbalance pBalance, String category, Tsubsystemtransactionevent event) throws Exception {
		Tbalance tbalance = pBalance;
		if (tbalance == null)
			return;
		if (pFinancialRequest.getSequencemovement() != null)
			this.secuence = pFinancialRequest.getSequencemovement();

		String accountingstatus = tbalance.getCestatuscuenta();

		Transaction transaction = new Transaction(event.getPk().getCsubsistema(), event.getCtransaccion(),
				event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(category, tbalance.getPk()
				.getCgrupobalance(), accountingstatus);

		FinancialRequest financialRequest = pFinancialRequest;
		if (secuence > 0) {
			financialRequest.setSequencemovement(secuence);
			if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
				TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse()
						.setSequencemovement(secuence);
		}

		if (financialRequest.isBatch()) {
			financialRequest.cleanItems();
		} else {
			financialRequest = pFinancialRequest.cloneMe();
		}
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		financialRequest.setProcessdate(financialRequest.getAccountingDate());
		financialRequest.setValuedate(financialRequest.getProcessdate());
		this.addItem(financialRequest, pAmount, titemdefinition, pTaccount, accountingstatus, true, false);

		if (financialRequest.isBatch()) {
			// Unlike the reversal path, batch capitalization posts with a fresh TransactionData
			// and BalanceData, not the thread's shared ones.
			new FinancialTransaction(financialRequest, new TransactionData(), new BalanceData());
		} else {
			if (TransactionHelper.getTransactionData().getFinancialTransaction() == null)
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
						TransactionBalance.getBalanceData());
			else
				TransactionHelper.getTransactionData().getFinancialTransaction()
						.processTransaction(financialRequest);
		}

		if (super.getTaxValue().compareTo(BigDecimal.ZERO) > 0) {
			AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
			this.registerRetention(accobal.getAvailable(), pFinancialRequest.getOriginOffice(),
					pFinancialRequest.getOriginBranch(), pTaccount, super.getTaxValue());
		}
		// Copies the sequence back to the caller's request, because a non-batch posting ran on a
		// clone; the next step then continues the same movement.
		pFinancialRequest.setSequencemovement(financialRequest.getSequencemovement());
	}

	/**
	 * Lets callers preset the sequence that later postings reuse.
	 */
	@Override
	public void setSecuence(int secuence) {
		this.secuence = secuence;
	}

	/**
	 * Returns the rows whose key category equals pCategory exactly. For example, rows with
	 * categories A, B, A filtered by A give two rows. An empty input list gives null, not an empty
	 * list.
	 */
	public BalanceList<Tbalance> getBalanceByCategory(BalanceList<Tbalance> listBalances, String pCategory)
			throws Exception {
		if (listBalances.size() < 1)
			return null;

		BalanceList<Tbalance> balanceRows = new BalanceList<Tbalance>();
		for (Iterator<Tbalance> iter = listBalances.iterator(); iter.hasNext();) {
			Object obj = iter.next();

			Tbalance tbal = (Tbalance) obj;
			if (tbal.getPk().getCategoria().compareTo(pCategory) != 0) {
				continue;
			}
			balanceRows.add((Tbalance) obj);
		}
		return balanceRows;
	}
}
