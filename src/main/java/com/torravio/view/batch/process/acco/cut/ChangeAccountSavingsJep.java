/*
 * Runs the end-of-term check of a planned joint-savings view account in the batch: it sums the
 * account's active savings blocks and turns that sum into a count of paid instalments, then
 * compares it with the months of the term. If enough instalments are paid, it runs
 * NoBlockAmountSavingsJep and CapitalizeAccountSavingsJep, moves the reopening and maturity dates
 * forward and registers a new contract. If missed instalments reach the allowed limit, it runs the
 * same two steps in penalty mode, immobilizes the active balances and expires the contract. The
 * account, its view row, the properties and the movement sequence live in fields shared by the
 * private steps, so execute must run first.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcurrencyviewcaption;
import com.torravio.hb.persistence.acco.view.TcurrencyviewcaptionKey;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.hibernate.SQLQuery;

/**
 * One instance handles one account per execute call; its fields carry state between steps and are
 * overwritten on the next call.
 */
public class ChangeAccountSavingsJep implements SubprocessAccountBatchCommand
{
	/**
	 * Set in execute and read by nearly every later step; nothing here reloads it.
	 */
	private Taccount taccount;

	/**
	 * Points at the caller's request while a term is finished or penalized, and is paired with its
	 * clone in fRequest.
	 */
	private FinancialRequest fReq = null;

	/**
	 * Clone handed to capitalization and immobilization, so their items and sequence changes stay
	 * off the caller's request.
	 */
	private FinancialRequest fRequest = null;

	/**
	 * Last movement sequence handed back to the caller's request, so later postings continue after
	 * the clone's movements.
	 */
	private Integer sequencemovement = 0;

	/**
	 * Loaded in executeTransaction and later given to actualizarCuenta; it holds the term, the
	 * agreed instalment and the allowed misses.
	 */
	private Tviewaccount tviewaccount;

	/**
	 * The batchJep configuration; loaded in executeTransaction before any step that reads product
	 * codes, concepts or rates.
	 */
	private Configuration properties;

	/**
	 * Number of missed instalments that triggers the penalty path, taken from the view account's
	 * asignaciones.
	 */
	private Integer maxIncumplimientos;

	/**
	 * Destination of the maturity transfer; set only by transferirSaldos before addItem reads it.
	 */
	private Taccount cuentaCreditoVista;

	/**
	 * Block concept used to filter SQL_BLOCKS; read from the properties before
	 * obtenerTotalBloqueado runs.
	 */
	private String concepto;
	
	/**
	 * Set in procesarInmovilizacion before addItemInmovilizacion reads its immobilization status.
	 */
	private Tviewproduct tviewProduct;
	
	/**
	 * Property key whose value is the product code of the joint savings product; only accounts of
	 * that product are processed.
	 */
	private static final String JOINT_SAVINGS="joint.savings";
	
	/**
	 * Adds up the blocks of one account and company with a given status, concept and expiry
	 * timestamp. SUM over no matching rows returns SQL NULL, which the caller maps to zero.
	 */
	private static final String SQL_BLOCKS="select sum(valorbloqueo) " +
	" from tcuentabloqueofondos block " +
	" where block.ccuenta = :v_cuenta " +
	" and block.cpersona_compania = :v_compania " +
	" and block.estatusbloqueo = :v_estatus " +
	" and block.cconcepto =:vConcepto " +
	" and block.fhasta =:expiredate";
	

	@Override
	public void execute(BatchRequest batchRequest, FinancialRequest financialRequest) throws Exception
	{

		// Loads the account from the shared transaction data and stores it in the field that every
		// later step reads.
		this.taccount = TransactionHelper.getTransactionData().getAccount(
				batchRequest.getCompany(),
				batchRequest.getAccount());

		// Canceled and closed accounts are skipped silently; any other status goes on to
		// processing.
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) != 0
				&& taccount.getCestatuscuenta().compareTo(
						AccountStatusTypes.CLOSED.getStatus()) != 0)
		{
			process(financialRequest,batchRequest);
		}

	}

	private void process(final FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {

		// Fetched before the transaction runs, so the flag reset below is written even when
		// executeTransaction did nothing for a non-joint product.
		Tprocessdateaccount tprocessdateaccount = FinancialHelper.getInstance().getTprocessdateaccount(
				taccount.getPk().getCcuenta(),
				taccount.getPk().getCpersona_compania());
		
		this.executeTransaction(pFinancialRequest,pBatchRequest);
		// Clears the minimum-balance registration flag once the term check has run, whichever
		// branch was taken.
		tprocessdateaccount.setRegistrasaldominimo("0");
		Helper.saveOrUpdate(tprocessdateaccount);
	} 

	private void executeTransaction(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {
		BigDecimal numCuotasPag = BigDecimal.ZERO;
		BigDecimal montoPactado = BigDecimal.ZERO;
		BigDecimal montoApertura = BigDecimal.ZERO;
		BigDecimal totalCuotas = BigDecimal.ZERO;

		// Balances are read at the default expiry date, meaning the current rows; only the locked
		// category matters here.
		AccountBalances accobal=new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Tbalance tbalanceBL =accobal.getTbalances().getBalanceByCategory(BalanceTypes.LOCKED.getCategory(), 0, 0, taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
		
		
		BigDecimal amountBlq = Constant.BD_ZERO;

		// Properties must load before the product test below, because JOINT_SAVINGS and the block
		// concept come from them.
		this.properties = PropertiesHandler.getConfig("batchJep");
		this.concepto = properties.getString("concept.unblock.savings");

		// Only view-subsystem accounts of the joint savings product are evaluated; all others fall
		// through with no postings.
		if (taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode()) == 0) { 
			
			if (this.properties.getString(JOINT_SAVINGS).compareTo(taccount.getCproducto()) == 0) { 

				// Without a locked balance row the block query is skipped and the paid amount is
				// taken as zero.
				if(tbalanceBL!=null){
					amountBlq = this.obtenerTotalBloqueado(); 
					// Null here means no block row matched, because SUM returned SQL NULL.
					if(amountBlq == null){
						amountBlq = BigDecimal.ZERO;
					}
				} else {
					amountBlq = BigDecimal.ZERO;
				}

				// The view account shares the account's key parts: account number, expiry date and
				// company.
				TviewaccountKey tviewaccountKey=new TviewaccountKey(taccount.getPk().getCcuenta(),
						taccount.getPk().getFhasta(),
						taccount.getPk().getCpersona_compania());

				tviewaccount = (Tviewaccount) Helper.getSession().get(
						Tviewaccount.class,
						tviewaccountKey);

				this.maxIncumplimientos = tviewaccount.getAsignaciones(); 
				// The term length in months between the last reopening and the maturity date is
				// the number of instalments due.
				totalCuotas = BigDecimal.valueOf(this.getMesesFechas(tviewaccount.getFvencimiento(),taccount.getFreapertura()));
				montoApertura = this.obtenerMontoMinimoApertura();
				montoPactado = tviewaccount.getMontocupon();

				// Example: blocked 500, opening amount 100, agreed instalment 50 gives 1 + 400/50
				// = 9 paid instalments.
				numCuotasPag = this.obtenerCuotasCanceladas(amountBlq, montoPactado, montoApertura);
				this.verifyProducts(numCuotasPag, totalCuotas, pFinancialRequest, pBatchRequest);
			}

		}

	}

	/**
	 * Reads the minimum opening amount for the account's company, subsystem, product group,
	 * product, banking type and currency at the default expiry. It throws BTH001 when no row
	 * exists, which stops the whole account.
	 */
	private BigDecimal obtenerMontoMinimoApertura() {
		
		TcurrencyviewcaptionKey tcvcKey = new TcurrencyviewcaptionKey(  
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(),
				taccount.getCgrupoproducto(),
				taccount.getCproducto(),
				taccount.getCtipobanca(),
				taccount.getCmoneda(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tcurrencyviewcaption tcvc = (Tcurrencyviewcaption) Helper.getSession().get(Tcurrencyviewcaption.class, tcvcKey);
		BigDecimal montomin = BigDecimal.ZERO;
		if(tcvc!=null){
			montomin = tcvc.getMinimoapertura();
		} else{
			throw new TorravioException("BTH001","MONTO MINIMO PARA EL PRODUCTO {0} NO SE ENCUENTRA DEFINIDO EN TMONEDACAPTACIONESVISTA",new Object[]{taccount.getCproducto()});
		}
		return montomin;
	}

	/**
	 * Counts the opening deposit as the first instalment and every full agreed amount above it as
	 * one more. If the blocked sum is below the opening amount, the result is 0. A partial
	 * remainder is dropped. A zero agreed amount makes divideAndRemainder throw
	 * ArithmeticException.
	 */
	private BigDecimal obtenerCuotasCanceladas(BigDecimal amountBlq,
			BigDecimal montoPactado, 
			BigDecimal montoApertura) {

		BigDecimal cuotasCanceladas = BigDecimal.ZERO;

		BigDecimal bloqueoSinInicial = amountBlq.subtract(montoApertura);

		if(bloqueoSinInicial.compareTo(BigDecimal.ZERO)>=0) {
			cuotasCanceladas = BigDecimal.ONE;
			BigDecimal[] cuotas = bloqueoSinInicial.divideAndRemainder(montoPactado);
			cuotasCanceladas = cuotasCanceladas.add(cuotas[0]);

		}

		return cuotasCanceladas;
	}

	/**
	 * Binds the account, company, INGRESADA status, configured concept and default expiry
	 * timestamp into SQL_BLOCKS. The result is the SUM, or null when nothing matches.
	 */
	private BigDecimal obtenerTotalBloqueado() throws Exception{
		BigDecimal total = BigDecimal.ZERO;
		
		SQLQuery qry = Helper.createSQLQuery(ChangeAccountSavingsJep.SQL_BLOCKS);
		qry.setString("v_cuenta", taccount.getPk().getCcuenta()); 
		qry.setInteger("v_compania", taccount.getPk().getCpersona_compania());
		qry.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
		qry.setString("vConcepto", concepto);
		qry.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		total = (BigDecimal) qry.uniqueResult();
		
		return total;

	}
	
	/**
	 * Runs verifySavings only for the joint savings product; every other product code does nothing
	 * here.
	 */
	private void verifyProducts(BigDecimal numCuotasPag, BigDecimal totalCuotas, FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception
	{
		if(this.properties.getString(JOINT_SAVINGS).compareTo(taccount.getCproducto()) == 0) { 
			this.verifySavings(numCuotasPag, totalCuotas, pFinancialRequest, pBatchRequest);
		}
	}

	/**
	 * The term counts as met when all instalments are paid, or when the shortfall is below
	 * maxIncumplimientos, and the account is not canceled. Example: 12 due, 10 paid, limit 3 gives
	 * a shortfall of 2, so the term is finished. With 8 paid the shortfall is 4, so the penalty
	 * applies. If neither branch matches, no posting is made.
	 */
	private void verifySavings(BigDecimal numCuotasPag, BigDecimal totalCuotas, FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception{
		/* Ejecuta las transacciones que correspondan*/
		if((numCuotasPag.intValue() == totalCuotas.intValue() || 
				(totalCuotas.subtract(numCuotasPag).compareTo(new BigDecimal(this.maxIncumplimientos)) < 0)) && 
				taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) != 0){ /* Pag. sin novedad*/			

			// Order matters: capitalization posts before the dates move and before a new contract
			// is registered from the same request.
			this.finishTerm(pFinancialRequest, pBatchRequest);
			this.actualizarCuenta(taccount,tviewaccount,pFinancialRequest.getAccountingDate());
			PlannedSavingsContract plannedSavingsContract = new PlannedSavingsContract (taccount.getPk().getCcuenta());
			plannedSavingsContract.registrarNuevoContrato(pFinancialRequest);
		}
		else{ /* No pag. - sanciones o incumplimientos y/o cierre de cuenta*/
			if(totalCuotas.subtract(numCuotasPag).compareTo(new BigDecimal(this.maxIncumplimientos)) >= 0){
				this.castigoTasa(pFinancialRequest, pBatchRequest);
				PlannedSavingsContract plannedSavingsContract = new PlannedSavingsContract (taccount.getPk().getCcuenta());
				plannedSavingsContract.expirarContratoVigente();

			}

		}
	}


	/**
	 * Sets the reopening date to the accounting date and saves the account. The new maturity is
	 * the accounting date plus plazo calendar days; a plazo of 90 lands 90 days after the
	 * accounting date. This begins the next term.
	 */
	private void actualizarCuenta(Taccount taccount, Tviewaccount tviewaccount, Date accountingdate) throws Exception {
		taccount.setFreapertura(accountingdate);
        Helper.saveOrUpdate(taccount);
        Calendar cal = new GregorianCalendar();

        cal.setTimeInMillis(accountingdate.getTime());
        cal.add(Calendar.DAY_OF_MONTH, tviewaccount.getPlazo());
        tviewaccount.setFvencimiento(new Date(cal.getTimeInMillis()));
        Helper.saveOrUpdate(tviewaccount);
	}

	/**
	 * The completed-term path: provisions are calculated and NoBlockAmountSavingsJep gets
	 * cumple=true before capitalization.
	 */
	private void finishTerm(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception {  		

		pFinancialRequest.setCalculateprovision(true);
		this.noBlockAmount(pBatchRequest, pFinancialRequest, true); 

		fReq = pFinancialRequest;
		// Capitalization runs on a clone, so its items do not land on the caller's request; only
		// the sequence is copied back.
		fRequest = fReq.cloneMe(); 

		if (fRequest.getSequencemovement() != null) {
			// Moves the caller's request one past the clone's sequence before capitalization, in
			// case the clone's postings fail partway.
			sequencemovement = fRequest.getSequencemovement() + 1;
			pFinancialRequest.setSequencemovement(sequencemovement);
		} 
		CapitalizeAccountSavingsJep capitalizeAccountSavings = new CapitalizeAccountSavingsJep();
		capitalizeAccountSavings.process(fRequest, taccount, true); 

		// Re-read after capitalization so the caller continues one past whatever sequence the
		// clone reached.
		sequencemovement = fRequest.getSequencemovement() + 1;
		pFinancialRequest.setSequencemovement(sequencemovement);

	}

	/**
	 * The penalty path: no provision calculation, NoBlockAmountSavingsJep with cumple=false,
	 * capitalization in penalty mode, then immobilization. The caller's items are cleared at the
	 * end.
	 */
	private void castigoTasa(FinancialRequest pFinancialRequest, BatchRequest pBatchRequest) throws Exception{

		pFinancialRequest.setCalculateprovision(false);
		if(this.properties.getString(JOINT_SAVINGS).compareTo(taccount.getCproducto()) == 0) { 
			this.noBlockAmount(pBatchRequest, pFinancialRequest, false);

			fReq = pFinancialRequest;
			fRequest = fReq.cloneMe(); 

			if (fRequest.getSequencemovement() != null) {

				sequencemovement = fRequest.getSequencemovement() + 1;
				pFinancialRequest.setSequencemovement(sequencemovement);
			} 

			CapitalizeAccountSavingsJep capitalizeAccountSavings = new CapitalizeAccountSavingsJep();

			capitalizeAccountSavings.process(fRequest, taccount, false); 

			// fReq is the same object as pFinancialRequest, so these updates advance the caller's
			// sequence after each step on the clone.
			if (fRequest.getSequencemovement() != null) {

				sequencemovement = fRequest.getSequencemovement() + 1;
				fReq.setSequencemovement(sequencemovement);
			} 

			this.modificarCuentaIncumplida(fRequest);

			if (fRequest.getSequencemovement() != null) {

				sequencemovement = fRequest.getSequencemovement() + 1;
				fReq.setSequencemovement(sequencemovement);
			} 

			// Drops any items gathered on the caller's request, so nothing from this path is
			// posted again by the caller.
			pFinancialRequest.cleanItems();

		}

	}

	private void modificarCuentaIncumplida(FinancialRequest pFinancialRequest) throws Exception {
		this.procesarInmovilizacion(pFinancialRequest); 
	}


	/*
	 *Metodo que ejecuta la transaccion de inmovilizacion de cuenta.
	 */
	private void procesarInmovilizacion(FinancialRequest pFinancialRequest) throws Exception{

		// Works on a clone of the given request, so the immobilization items stay off the request
		// passed in.
		FinancialRequest financialRequest = pFinancialRequest.cloneMe();
		AccountBalances accobal = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		BalanceList<Tbalance> lbalances = accobal.getTbalances();
		// Stored in the field because addItemInmovilizacion reads the product's immobilization
		// status.
		tviewProduct = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),
				ProcessTypes.IMMOBILIZE.getProcess(),
				taccount.getPk().getCpersona_compania());				


		Transaction transaction= new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(),
				event.getVersiontransaccion());

		List<Titemdefinition> itesms=transaction.getTitemsdefinition();			

		// Each item definition of the immobilize transaction whose account status is ACTIVE yields
		// a pair of items for the matching balance category. Zero balances are included, and null
		// or negative ones are skipped.
		for (Titemdefinition titemdefinition:itesms)
		{
			if (lbalances!=null)
			{
				if(titemdefinition.getCestatuscuenta() != null && titemdefinition.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0){
					BigDecimal balance=lbalances.getAccountValue(titemdefinition.getCategoria(),
							0,
							0,
							taccount.getCsucursal(),
							taccount.getCoficina(),
							taccount.getCmoneda());


					if (balance!=null && balance.compareTo(Constant.BD_ZERO)>=0)
					{	
						this.addItemInmovilizacion(financialRequest,balance,titemdefinition,taccount);

					}
				}			

			}
		}

		// Posting and the status change happen only if at least one item was added. The
		// FinancialTransaction instance is not kept, so its work is done by construction.
		if (!financialRequest.getItems().isEmpty()) 
		{
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());

			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());

			// The status changes after posting, because addItemInmovilizacion stamped the source
			// items with the account's current status.
			taccount.setCestatuscuenta(tviewProduct.getCestatuscuenta_inmovilizacion());
			taccount.setCmotivoestatuscuenta(null);
			// The account moves to the special rate configured under special.rate.fondojep.
			taccount.setCtarifariotasa(this.properties.getString("special.rate.fondojep"));
			Helper.saveOrUpdate(taccount);

			Tprocessdateaccount tprocessdateaccount = TransactionHelper.getTransactionData().getTprocessdateaccount(
					taccount.getPk().getCcuenta(),
					taccount.getPk().getCpersona_compania());

			// Records the accounting date of the immobilization on the account's process-date row.
			tprocessdateaccount.setFinmovilizacion(financialRequest.getAccountingDate());
			Helper.saveOrUpdate(tprocessdateaccount);

		}

	}

	/**
	 * Adds two items of the same amount: the definition's rubro under the account's current
	 * status, and its paired rubro under the product's immobilization status. The pair moves the
	 * balance from one status to the other.
	 */
	private void addItemInmovilizacion(FinancialRequest pFinancialRequest, BigDecimal pAmount, Titemdefinition pTitemdefinition, Taccount pTaccount) throws Exception{

		ItemRequest item = new ItemRequest (pTitemdefinition.getPk().getRubro(), 
				pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta(),
				0,
				pAmount,
				pTaccount.getCmoneda());
		item.setAccountstatus(pTaccount.getCestatuscuenta());
		pFinancialRequest.addItem(item);

		ItemRequest itemdeb = new ItemRequest (pTitemdefinition.getRubro_par(), 
				pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta(),
				0,
				pAmount,
				pTaccount.getCmoneda());

		itemdeb.setAccountstatus(this.tviewProduct.getCestatuscuenta_inmovilizacion());

		pFinancialRequest.addItem(itemdeb);
	}

	/**
	 * A transfer runs only when the savings contract names a debit account. That account becomes
	 * the credit side of the maturity transfer.
	 */
	private void transferirSaldos(FinancialRequest pFinancialRequest) throws Exception {
		PlannedSavingsContract plannedSavingsContract=new PlannedSavingsContract(taccount.getPk().getCcuenta());
		this.cuentaCreditoVista = plannedSavingsContract.getCuentaDebito();

		if(this.cuentaCreditoVista != null)
		{
			this.processTransference(pFinancialRequest);
		} 
	}

	/**
	 * The transfer request is a clone with provisions enabled, tagged with the transference event
	 * as its origin and posted as that same transaction.
	 */
	private void processTransference(FinancialRequest pFinancialRequest) throws Exception
	{

		FinancialRequest financialRequest = pFinancialRequest.cloneMe();
		financialRequest.setCalculateprovision(true); 

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(),
				ProcessTypes.TRANSFERENCE.getProcess(),
				taccount.getPk().getCpersona_compania());

		financialRequest.setOrigintransactionsubsystem(event.getCsubsistema_transaccion());
		financialRequest.setOrigintransactioncode(event.getCtransaccion());
		financialRequest.setOrigintransactionversion(event.getVersiontransaccion());

		Transaction transaction= new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(),
				event.getVersiontransaccion());

		Titemdefinition itemdefinition = transaction.getTitemdefinition(event.getRubro());

		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		this.processTransfer(financialRequest, itemdefinition);
	}

	/**
	 * Clears the clone's items, so only the transfer pair is posted. A failed posting is logged
	 * and swallowed, so the batch keeps going.
	 */
	private void processTransfer(FinancialRequest financialRequest, Titemdefinition itemdefinition) throws Exception 
	{ 

		financialRequest.cleanItems();		

		this.addItem(financialRequest, itemdefinition);

		if (!financialRequest.getItems().isEmpty()) 
		{
			try 
			{
				new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
			}
			catch (Exception e) 
			{
				TorravioLogger.getLogger().error(e);
			}
		}

	}

	/**
	 * Moves the whole cash balance, in account currency, from this account to cuentaCreditoVista.
	 * The debit side uses the definition's rubro and the credit side its paired rubro, with the
	 * same amount.
	 */
	private void addItem(FinancialRequest pFinancialRequest, Titemdefinition pItemDefinition) throws Exception
	{		

		AccountBalances accobal=new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Tbalance tbalance=accobal.getTbalances().getBalanceByCategory(BalanceTypes.CASH.getCategory(), 0, 0, taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());

		ItemRequest itemdeb=new ItemRequest(
				pItemDefinition.getPk().getRubro(), 
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, 
				tbalance.getSaldomonedacuenta(), 
				taccount.getCmoneda()); 

		pFinancialRequest.addItem(itemdeb); 

		ItemRequest itemcre=new ItemRequest(
				pItemDefinition.getRubro_par(), 
				cuentaCreditoVista.getPk().getCpersona_compania(), 
				cuentaCreditoVista.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, 
				tbalance.getSaldomonedacuenta(), 
				cuentaCreditoVista.getCmoneda());

		pFinancialRequest.addItem(itemcre);

		pFinancialRequest.setDescription("TRANSFERENCIA AL VENCIMIENTO DE LA CUENTA");
	}

	/**
	 * A fresh NoBlockAmountSavingsJep is run with the batch request, the financial request and the
	 * flag telling whether the term was met.
	 */
	private void noBlockAmount(BatchRequest pBatchRequest, FinancialRequest pFinancialRequest, boolean cumple) throws Exception{
		NoBlockAmountSavingsJep noBlockAmountSavings = new NoBlockAmountSavingsJep();
		noBlockAmountSavings.execute(pBatchRequest, pFinancialRequest, cumple );
	}

	/**
	 * Parses both dates from toString, which assumes a text starting with yyyy-mm-dd, as
	 * java.sql.Date and Timestamp produce. The start text is cut to ten characters. In the test
	 * below, the equal-year clauses are already covered by the first one, so a start year up to
	 * the end year goes on and a later start year returns 0.
	 */
	private long getMesesFechas(java.util.Date fVencimiento, java.util.Date fDesde)
	{

		String fechaVencimiento=fVencimiento.toString();
		String fechaDesde=fDesde.toString();

		fechaDesde=fechaDesde.substring(0,10);

		int diaFinal = Integer.parseInt(fechaVencimiento.substring(8,10));
		int mesFinal = Integer.parseInt(fechaVencimiento.substring(5,7));
		int anioFinal = Integer.parseInt(fechaVencimiento.substring(0,4));

		int diaInicio = Integer.parseInt(fechaDesde.substring(8,10));
		int mesInicio = Integer.parseInt(fechaDesde.substring(5,7));
		int anioInicio = Integer.parseInt(fechaDesde.substring(0,4));


		int meses=0;


		if ((anioInicio<=anioFinal)||((anioInicio==anioFinal)&&(mesInicio<=mesFinal))||((anioInicio==anioFinal)&&(mesInicio==mesFinal)&&(diaInicio<=diaFinal)))
		{

			meses=this.getMonths(mesInicio, mesFinal, anioInicio, anioFinal, diaInicio, diaFinal);

		}
		return meses;
	}

	/**
	 * Counts whole month steps plus twelve per year of difference. The day difference, divided by
	 * 30 in integer arithmetic, only adds or removes a month at exactly ±30 days. Example: month 1
	 * day 15 to month 1 day 15 of the next year gives 0 + 12 + 0 = 12. The same month and year
	 * gives 0 whatever the days.
	 */
	private int getMonths(int mesInicio, int mesFinal, int anioInicio, int anioFinal, int diaInicio, int diaFinal)
	{


		int dies = 0;
		int meses = 0;
		int anios = 0;

		anios=anioFinal-anioInicio;

		dies=diaFinal-diaInicio;

		if(dies!=0)
			dies= dies/30;

		if((mesFinal==mesInicio)&&(anioInicio==anioFinal))
			meses = 0; 	
		else
		{
			meses = mesFinal - mesInicio  + 12*anios + dies;
		}

		return meses;
	}
}
