/*
 * Runs the batch step that checks whether a savings-frequency account's deposits kept pace with
 * its required coupon amount and updates its period-control record. execute() runs only when the
 * ACCUMULATED_CREDITS action is present, the product has a savings frequency and the request is a
 * batch request; it then hands off to verifyDeposit(). verifyDeposit() compares the liability
 * balance growth since the last cut against the coupon amount, using completePeriod() to decide
 * whether enough term has already been met. When the deposit falls short and the term is not met,
 * it reschedules the programmed capitalization and posts reversals of both interest-accumulation
 * provisions. The fields carry state between these methods: isAccumulationAccount() sets
 * accumulationAccount and completePeriod() sets totalTerm.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcategoryinterest;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountperiodcontrol;
import com.torravio.hb.persistence.acco.view.TviewaccountperiodcontrolKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.Tproducttermsdefinition;
import com.torravio.hb.persistence.prod.TproducttermsdefinitionKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class VerifyAccumulatedCredits implements ProcessorAccountBatchCommand{
	
	/**
	 * Set to true by isAccumulationAccount() when the product has a savings frequency; nothing in
	 * this class sets it back to false.
	 */
	private Boolean accumulationAccount = false ;
	
	/**
	 * Product term (plazo) in days, written by completePeriod() and then read by verifyDeposit()
	 * to move the programmed capitalization date forward.
	 */
	private Integer totalTerm ;
	
	/**
	 * Selects the single period-control row for an account and company, whatever its cut date
	 * (fcorte).
	 */
	private static final String HQL_CONTROL = "from com.torravio.hb.persistence.acco.view.Tviewaccountperiodcontrol t  where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company";

	/**
	 * Lists the interest categories of a balance group for a company; used to pick which balances
	 * form the current liability balance.
	 */
	private static final String HQL_INTEREST = "from com.torravio.hb.persistence.acco.view.Tcategoryinterest t where t.pk.cgrupobalance = :balanceGroup and t.pk.cpersona_compania = :company";
	
	@Override
	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess)
			throws Exception {
		
		// Without an ACCUMULATED_CREDITS action in the batch map, the step does nothing.
		BatchActionBean action = mProcess.get(ProcessTypes.ACCUMULATED_CREDITS.getProcess());
		if(action==null){
			return;
		}
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CAPITALIZE.getProcess());
		BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
		financialRequest.setAccountingdate(br.getAccountingdate());
		Taccount taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
		// Must run before the check below, because it is what sets accumulationAccount.
		isAccumulationAccount(taccount);
		if(accumulationAccount && financialRequest.isBatch()){
			Tprocessdateaccount tprocessdateaccount=TransactionHelper.getTransactionData().getTprocessdateaccount(taccount.getPk().getCcuenta(),
					taccount.getPk().getCpersona_compania());
			// The account's capitalization date from the process-date record is used as the
			// evaluation date.
			verifyDeposit(financialRequest,taccount,tprocessdateaccount.getFcapitalizacion());
		}
		
	}

	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
		
	}

	private void verifyDeposit(FinancialRequest pFinancialRequest, Taccount pTaccount, Date pDate) throws Exception{
		
		TprocessdateaccountKey tprocessdateaccountKey = new TprocessdateaccountKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania());
		Tprocessdateaccount tprocessdateaccount = (Tprocessdateaccount) Helper.getBean(Tprocessdateaccount.class, tprocessdateaccountKey);
		
		// Reads the account view row that carries the default expiry timestamp; it supplies the
		// coupon amount and the days added per compliant period.
		TviewaccountKey key = new TviewaccountKey(pTaccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pTaccount.getPk().getCpersona_compania());
		Tviewaccount tviewaccount=(Tviewaccount) Helper.getBean(Tviewaccount.class, key);
		Tviewaccountperiodcontrol tviewaccountperiodcontrol = getControlViewAccount(pTaccount);
		Tviewaccountperiodcontrol tviewaccountperiodcontrolClone;		
		
		// With no control row yet, a new one is keyed on the capitalization date; otherwise the
		// old row is cloned and deleted, and the clone is re-keyed to the new cut date. The key
		// changes, so the row is deleted and a new one saved rather than edited in place.
		if(tviewaccountperiodcontrol == null){
			TviewaccountperiodcontrolKey tviewaccountperiodcontrolKey = new TviewaccountperiodcontrolKey(pTaccount.getPk().getCcuenta(),
																											 pTaccount.getPk().getCpersona_compania(),
																											 tprocessdateaccount.getFcapitalizacion());
			tviewaccountperiodcontrolClone =  new Tviewaccountperiodcontrol(tviewaccountperiodcontrolKey);
		}
		else{
			tviewaccountperiodcontrolClone = (Tviewaccountperiodcontrol) tviewaccountperiodcontrol.cloneMe();
			Helper.delete(tviewaccountperiodcontrol);
			tviewaccountperiodcontrolClone.getPk().setFcorte(tprocessdateaccount.getFcapitalizacion());
		} 
				
		// Sum of the account's liability interest-category balances, taken before any subtraction.
		BigDecimal balance = getCurrentBalance(pTaccount);
		// Provision balance of the passive-interest category at the evaluation date, added to both
		// the new book balance and the running capitalization total.
		BigDecimal actualCapitalization = getCapitalization(pTaccount, pDate, BalanceTypes.PASIVE_INTEREST.getCategory());
		// Book balance stored at the previous cut, or zero for a new row; it is the baseline for
		// measuring deposit growth.
		BigDecimal accountantBalance = (tviewaccountperiodcontrolClone.getSaldocontable() == null) ? Constant.BD_ZERO : tviewaccountperiodcontrolClone.getSaldocontable();
		BigDecimal capitalization = (tviewaccountperiodcontrolClone.getAcumuladocapitalizacion() == null) ? Constant.BD_ZERO : tviewaccountperiodcontrolClone.getAcumuladocapitalizacion();
		
		tviewaccountperiodcontrolClone.setSaldocontable(balance.add(actualCapitalization));
		tviewaccountperiodcontrolClone.setAcumuladocapitalizacion(capitalization.add(actualCapitalization));
		
		// Bonification is recorded only when the evaluation date equals the programmed
		// capitalization date, as the sum of the current and previous accumulation provisions.
		if(pDate.compareTo(tprocessdateaccount.getFcapitalizaprogramado())==0)
		{
			BigDecimal actualBonification = getCapitalization(pTaccount, pDate, BalanceTypes.PASIVE_INTEREST_ACCUMULATION.getCategory());
			BigDecimal previousBonification = getCapitalization(pTaccount, pDate, BalanceTypes.PASIVE_PREVIOUS_INTEREST_ACCUMULATION.getCategory());
			tviewaccountperiodcontrolClone.setAcumuladobonificacion(actualBonification.add(previousBonification));
		}
		
		// From here balance means growth since the last cut; for example a current 1500 against a
		// stored 1200 gives 300 to compare with the coupon amount.
		balance = balance.subtract(accountantBalance);
		
		Integer term = tviewaccountperiodcontrolClone.getPlazocumplido();
		
		if(term == null){
			term = 0;
		}
		
		// completePeriod() also sets totalTerm, so it has to run before the reschedule below reads
		// it.
		Boolean completedPeriod = completePeriod(pTaccount, term, tprocessdateaccount.getFcapitalizaprogramado(), pDate);
		

		// Shortfall with the term not met: the counter is cleared, the next capitalization is set
		// to the evaluation date plus totalTerm days, and both accumulation provisions are
		// reversed. A shortfall after the term is met falls through both branches and leaves
		// plazocumplido unchanged.
		if(balance.compareTo(tviewaccount.getMontocupon()) < 0 && !completedPeriod){
			// Reinicia contador
			tviewaccountperiodcontrolClone.setPlazocumplido(null);
			
			// Recalcula fecha de próxima capitalizacion
			Dates date=new Dates(pDate);
			// With a 360-day term and an evaluation date in January, the new programmed date lands
			// 360 days later.
			date.addField(Calendar.DAY_OF_YEAR, this.totalTerm);
			tprocessdateaccount.setFcapitalizaprogramado(date.getDate());
			Helper.saveOrUpdate(tprocessdateaccount);
			
			// Reversa provision de acumulacion
			reverseAccumultaionProvision(pFinancialRequest, pTaccount, pDate, BalanceTypes.PASIVE_INTEREST_ACCUMULATION.getCategory());
			reverseAccumultaionProvision(pFinancialRequest, pTaccount, pDate, BalanceTypes.PASIVE_PREVIOUS_INTEREST_ACCUMULATION.getCategory());
		}
		else if(balance.compareTo(tviewaccount.getMontocupon())>=0){
			// Agrega cumplimiento de tiempo parcial
			tviewaccountperiodcontrolClone.setPlazocumplido(term + tviewaccount.getDiasparacapitalizacion());
		}    
		
		// Saved in every branch, so the new cut date, book balance and capitalization totals
		// persist even when the term counter is left alone.
		Helper.saveOrUpdate(tviewaccountperiodcontrolClone);
	}
	
	/**
	 * Returns true when the days already met plus the days to the programmed date reach the
	 * product's minimum (asignaciones). A term above totalTerm is first reduced modulo totalTerm.
	 * For example, term 400, totalTerm 360 and a difference of 20 give 40 + 20 = 60, which fails
	 * against a minimum of 90.
	 */
	private boolean completePeriod(Taccount pTaccount, Integer term, Date programmedCapitalization, Date accountingDate) throws Exception{
		Tproducttermsdefinition tproducttermsdefinition = getproductTermsDefinition(pTaccount);
		this.totalTerm = tproducttermsdefinition.getPlazo();
		Integer minimunTerm = tproducttermsdefinition.getAsignaciones();
		
		Dates date = new Dates(programmedCapitalization, CalculationBase.B365365);
		Dates accountingDates = new Dates(accountingDate, CalculationBase.B365365);
		// Day difference from Dates.substract between the programmed capitalization date and the
		// accounting date, both on a 365/365 base.
		Integer difference = date.substract(accountingDates);
		
		Integer total = term > this.totalTerm ? (term % this.totalTerm + difference) : (term + difference);
		if(total < minimunTerm)
		{
			return false;
		}
		return true;
	}

	private Tviewaccountperiodcontrol getControlViewAccount(Taccount pTaccount) throws Exception {
		UtilHB utilHB = new UtilHB(VerifyAccumulatedCredits.HQL_CONTROL);
		utilHB.setString("account", pTaccount.getPk().getCcuenta());
		utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
		// The HQL has no cut-date filter, so this returns the account's control row whatever its
		// fcorte; null when there is none.
		Tviewaccountperiodcontrol tviewaccountperiodcontrol = (Tviewaccountperiodcontrol) utilHB.getObject();
		return tviewaccountperiodcontrol;
	}

	private BigDecimal getCapitalization(Taccount pTaccount, Date pDate, String pCategory) throws Exception {
		AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		// A missing balance for the category counts as zero; otherwise its provision balance at
		// the date is taken, with the third argument true.
		Tbalance tbalance = (Tbalance)accobal.getTbalances().getBalanceByCategory(pCategory, 0, 0, pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
		if(tbalance == null){
			return Constant.BD_ZERO;
		}
		return BalanceHelper.getProvisionBalance(tbalance, pDate, true);
	}	
	
	@SuppressWarnings("unchecked")
	private BigDecimal getCurrentBalance(Taccount pTaccount) throws Exception {
		AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		BigDecimal balance = Constant.BD_ZERO;

		UtilHB utilHB = new UtilHB(VerifyAccumulatedCredits.HQL_INTEREST);
		utilHB.setString("balanceGroup", BalancegroupTypes.LIABILITIES.getCode());
		utilHB.setInteger("company", pTaccount.getPk().getCpersona_compania());
		// An empty list leaves the result at zero; categories with no balance row, or a null
		// account-currency balance, add nothing.
		List<Tcategoryinterest> tcategoryinterestList = (List<Tcategoryinterest>) utilHB.getList();
		
		for(Tcategoryinterest tcategoryinterest : tcategoryinterestList){
			Tbalance tbalance = (Tbalance)accobal.getTbalances().getBalanceByCategory(tcategoryinterest.getPk().getCategoria(), 0, 0, pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
			if(tbalance != null){
				balance = balance.add((tbalance.getSaldomonedacuenta() == null) ? Constant.BD_ZERO : tbalance.getSaldomonedacuenta());
			}						
		}
	
		return balance;
	}
	
	/**
	 * Posts one financial transaction that reverses the given category's accumulated provision
	 * against the INCOME item definition. It uses the REVERSO_PROVISION_ACUMULACION event for the
	 * account's subsystem.
	 */
	private void reverseAccumultaionProvision(FinancialRequest pFinancialRequest, Taccount pTaccount, Date pDate, String categoria) throws Exception {
		Tsubsystemtransactionevent tsubsystemtransactionevent = FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(),
																												"REVERSO_PROVISION_ACUMULACION",
																												pTaccount.getPk().getCpersona_compania());
		// The same request object is reused for both reversals, so its items are cleared first and
		// each posting carries only its own category.
		pFinancialRequest.cleanItems();
		pFinancialRequest.setSubsystem(tsubsystemtransactionevent.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(tsubsystemtransactionevent.getCtransaccion());
		pFinancialRequest.setVersion(tsubsystemtransactionevent.getVersiontransaccion());		
	
		AccountBalances accobal = new AccountBalances(pTaccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Tbalance tbalance = (Tbalance)accobal.getTbalances().getBalanceByCategory(categoria, 0, 0, pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda());
		// Unlike getCapitalization(), the provision amount here is read with the flag false.
		BigDecimal amount = BalanceHelper.getProvisionBalance(tbalance, pDate, false);		
				
		Transaction transaction = new Transaction(tsubsystemtransactionevent.getCsubsistema_transaccion(), 
												  tsubsystemtransactionevent.getCtransaccion(),
												  tsubsystemtransactionevent.getVersiontransaccion());
		Titemdefinition titemdef = transaction.getTitemdefinition(categoria, BalancegroupTypes.INCOME.getCode(), pTaccount.getCestatuscuenta());
		addItemRequest(pFinancialRequest, amount, titemdef.getPk().getRubro(), titemdef, pTaccount);
		// Provision calculation is turned off only while the FinancialTransaction is built from
		// the request, then turned back on for later use of the shared request.
		pFinancialRequest.setCalculateprovision(false);
		
		new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
		pFinancialRequest.setCalculateprovision(true);		
	}
	
	/**
	 * Adds the item for the given rubro and, when the definition has a paired rubro, a second item
	 * for the same amount. Both items zero the daily provision and expire the category.
	 */
	private void addItemRequest(FinancialRequest fr, BigDecimal amount, Integer item, Titemdefinition titemdef, Taccount pTaccount) throws Exception
	{
		ItemRequest itemdeb = new ItemRequest(item, pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, amount, pTaccount.getCmoneda());
		itemdeb.setAccountstatus(pTaccount.getCestatuscuenta());
		itemdeb.setUpdateDailyProvisionToZero(true);

		itemdeb.setExpirecategory(true);
		fr.addItem(itemdeb);
		if (titemdef.getRubro_par() != null) {
			ItemRequest itemcre = new ItemRequest(titemdef.getRubro_par(), pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, amount, pTaccount.getCmoneda());

			itemcre.setUpdateDailyProvisionToZero(true);

			itemcre.setExpirecategory(true);
			fr.addItem(itemcre);
		}
	}
	
	/**
	 * Reads the product view row at the default expiry timestamp; a non-null savings frequency
	 * marks the account as an accumulation account.
	 */
	private void isAccumulationAccount(Taccount pTaccount) throws Exception{
		TviewproductKey key=new TviewproductKey( pTaccount.getPk().getCpersona_compania(),pTaccount.getCsubsistema(),pTaccount.getCgrupoproducto(),pTaccount.getCproducto(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tviewproduct tviewproduct=(Tviewproduct) Helper.getBean(Tviewproduct.class, key);
		
		if(tviewproduct.getCfrecuencia_ahorro()!=null){
			this.accumulationAccount=true;
		}
	}
	
	/**
	 * Loads the product's term definition at the default expiry timestamp and throws PLAN-01
	 * naming subsystem, group and product when none exists, so completePeriod() never works
	 * without a term.
	 */
	private Tproducttermsdefinition getproductTermsDefinition(Taccount ta) throws Exception
	{
		TproducttermsdefinitionKey tptdKey = new TproducttermsdefinitionKey(ta.getPk().getCpersona_compania(),ta.getCsubsistema(),ta.getCgrupoproducto(),ta.getCproducto(),1,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
		Tproducttermsdefinition tptd = (Tproducttermsdefinition)Helper.getBean(Tproducttermsdefinition.class, tptdKey); 
		if (tptd==null)
			throw new TorravioException("PLAN-01","PLAZO NO DEFINIDO EN TPRODUCTODEFINICIONPLAZOS PARA SUBSISTEMA: "+ta.getCsubsistema()+"GRUPO: "+ta.getCgrupoproducto()+"PRODUCTO: "+ta.getCproducto(), new Object[]{});
		return tptd;
	}

}
