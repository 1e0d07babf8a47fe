/*
 * Covers a debit that exceeds the account's effective balance by drawing the shortfall from other
 * funding sources in a configured order. executeNormal picks the saved debit movement on a
 * subsystem "04" account; process then computes the shortfall in the inherited pendingammount
 * field, and getFounds walks the Torderviewfounds rows, with each step posting automatic
 * transactions, receivables or overdrafts and reducing that shared amount. If a remainder is left
 * or a consult registration was requested, registerConsultant either records the transaction
 * through the subsystem's consultant command or throws. executeReverse instead selects a credit
 * movement and hands the undo to ReceiveReverse.
 */
package com.torravio.view.acco.overdraw;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.CommandConsultant;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.view.Torderviewfounds;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.prod.view.Tcreditviewproduct;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.trans.Tconsulttransactioncompany;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.ViewAccount;
import com.torravio.view.acco.overdraw.helper.ConsultantHelper;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.receive.ReceiveRegister;
import com.torravio.view.receive.ReceiveReverse;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares the inherited fields taccount, transactionData, debittotal, overdraftamount,
 * pendingammount, accountBalances and updateBeginingDate across its methods; reverse and
 * registerinconsult are only ever set to true, never cleared.
 */
public class Funds extends Overdraft implements ProcessTransactionCommand {

	/**
	 * Loaded in getFounds only when the product's permitecreditovista flag is "1"; while it is
	 * null, validateViewCredit returns true and no cut date is used.
	 */
	private Tcreditviewproduct tcreditviewproduct;

	/**
	 * Loaded at the start of getFounds and read later by generateIndirects and registerConsultant,
	 * so those rely on getFounds having run first.
	 */
	private Tviewproduct tviewproduct;

	/**
	 * Set when the request detail field REGISTERINCONSULT is "1" during an indirect overdraft; it
	 * makes process call registerConsultant even after pendingammount reaches zero.
	 */
	private boolean registerinconsult = false;

	/**
	 * Makes fillAccount look for credit movements instead of debits, and makes registerConsultant
	 * return before any checks.
	 */
	private boolean reverse = false;

	public Funds() {
		super();
	}

	/**
	 * Returns without effect for an empty voucher, when no account was found, or when the
	 * account's subsystem is not "04"; only then does process run.
	 */
	public void executeNormal(Voucher pVoucher) throws Exception {
		if (pVoucher.getItems().size() == Constant.BD_ZERO_INTEGER.intValue())
			return;
		fillAccount(pVoucher);
		// fillAccount stops early only on a "04" account, so taccount can be another subsystem's
		// account or keep its earlier value, which is why the subsystem is checked again here.
		if (taccount == null || taccount.getCsubsistema() == null)
			return;
		else if (taccount != null && taccount.getCsubsistema().compareTo("04") != 0)
			return;
		process(pVoucher);
	}

	public void executeReverse(Voucher pVoucher) throws Exception {
		if (pVoucher.getItems().size() == Constant.BD_ZERO_INTEGER.intValue())
			return;
		// Must be set before fillAccount, which reads it to choose "C" movements.
		reverse = true;
		fillAccount(pVoucher);

		// Only "04" accounts are reversed, using the reversal message id and the original message
		// id; for any other subsystem the method does nothing.
		if (taccount.getCsubsistema() != null && taccount.getCsubsistema().compareTo("04") == 0) {
			ReceiveReverse receiveReverse = new ReceiveReverse(pVoucher.getFinancialRequest().getMessageidreverse(),
					pVoucher.getFinancialRequest().getMessageid(), taccount);
			receiveReverse.reverse();
			return;
		}
		
	}

	private void process(Voucher pVoucher) throws Exception {
		// Cash credits to the same account offset the debit first; with a debit of 500 and cash
		// credits of 600 nothing further happens.
		BigDecimal creditamount=getCreditamount(pVoucher);
		if (pVoucher.getDebitamount().compareTo(Constant.BD_ZERO) > 0) {
			if (pVoucher.getDebitamount().compareTo(creditamount) > 0) {
				TorravioLogger.getLogger().info("Secuencia de procesos transaccion Fondos.processNormal");
				super.transactionData = TransactionHelper.getTransactionData();
				super.debittotal = pVoucher.getDebitamount();
				super.overdraftamount = pVoucher.getOverdrftamount();
				accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
				// The copy is taken before any funding step, so registerConsultant receives the
				// balances as they stood before coverage.
				AccountBalances oldaccountBalances = accountBalances.cloneMe();
				BigDecimal effectivebalance = accountBalances.getEffective() == null ? Constant.BD_ZERO : accountBalances
						.getEffective();
				// A null effective balance counts as zero. Example: debit 500, effective 300 gives
				// pendingammount 200 to be funded.
				if (debittotal.compareTo(effectivebalance) > 0) {
					pendingammount = debittotal.subtract(effectivebalance);
					getFounds(pVoucher, accountBalances);
					TorravioLogger.getLogger().info("Valor pendiente " + pVoucher.getDebitamount());
					// Reached when a shortfall remains after every source, or when
					// registerinconsult was set along the way.
					if (pendingammount.compareTo(Constant.BD_ZERO) > 0 || registerinconsult)
						registerConsultant(pVoucher, oldaccountBalances);
				}
			}
		}

	}

	private void getFounds(Voucher pVoucher, AccountBalances pAccountBalances) throws Exception {
		Date cutday = null;
		tviewproduct = ViewHelper.getInstance().getTviewproduct(taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());
		Tviewaccount tviewaccount = (Tviewaccount) transactionData.getProductAccount(taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(), taccount.getCsubsistema());
		// A cut date is taken only when credit is permitted and a credit row exists;
		// getAuthorizedFounds then uses it instead of the balance's expiry date.
		if (tviewproduct.getPermitecreditovista() != null
				&& tviewproduct.getPermitecreditovista().compareTo("1") == 0) {
			tcreditviewproduct = ViewHelper.getInstance().getTcreditviewproduct(taccount.getPk().getCpersona_compania(),
					taccount.getCgrupoproducto(), taccount.getCproducto());
			if (tcreditviewproduct != null) {
				ViewAccount view = new ViewAccount(taccount);
				cutday = view.getCutDate();
			}
		}
		List<Torderviewfounds> tr;
		// The account-level order overrides the product-level one; a null list becomes empty, so
		// the loop below does nothing.
		Integer order = null;
		if (tviewaccount.getCordenutilizacionfondos() != null)
			order = tviewaccount.getCordenutilizacionfondos();
		if (order == null)
			order = tviewproduct.getCordenutilizacionfondos();
		tr = ViewHelper.getInstance().getTorderviewfounds(order);
		if (tr == null)
			tr = new ArrayList<Torderviewfounds>();
		// Each row is tried only while something is still pending; once the amount reaches zero,
		// later rows are skipped.
		for (Torderviewfounds obj : tr) {
			if (pendingammount.compareTo(Constant.BD_ZERO) > 0)
				getFounds(obj, pAccountBalances, cutday);
		}
		// The remaining shortfall is next taken from the voucher's template items as receivables.
		if (pendingammount.compareTo(Constant.BD_ZERO) > 0){
			generateReceiveaccount(pVoucher,pendingammount);
		}
		// Overdrafts are attempted only when the request carried an overdraft amount;
		// generateAutomaticOverdraft further requires the pending amount to fit within it.
		if (pendingammount.compareTo(Constant.BD_ZERO) > 0 && overdraftamount.compareTo(Constant.BD_ZERO) > 0) {
			for (Torderviewfounds obj : tr) {
				if (pendingammount.compareTo(Constant.BD_ZERO) > 0)
					generateAutomaticOverdraft(obj);
			}
		}
		ConsultantHelper helper = new ConsultantHelper();
		Trouteviewaccount tr1;
		// If a route authorization exists, it must match the full debit and a shortfall must
		// remain, or DVI264 is thrown. Example: debit 500, authorized 500, pending 80 sets
		// overdraftamount to 80 so the overdraft covers it, and the route is then saved with
		// status "PRO".
		tr1 = helper.getTrouteviewaccount(pVoucher.getFinancialRequest(), taccount);
		if (tr1 != null) {
			if (pendingammount.compareTo(Constant.BD_ZERO) > 0 && tr1.getMonto().compareTo(debittotal) == 0) {
				overdraftamount = pendingammount;
				for (Torderviewfounds obj : tr) {
					if (pendingammount.compareTo(Constant.BD_ZERO) > 0)
						generateAutomaticOverdraft(obj);
				}
			} else {
				throw new TorravioException("DVI264", "EL VALOR DE LA AUTORIZACION NO COINCIDE CON EL DE LA TRANSACCION");
			}

			tr1.setEstatusruta("PRO");
			Helper.saveOrUpdate(tr1.getClass().getName(), tr1);
		}
	}

	private void getFounds(Torderviewfounds torderviewfounds, AccountBalances pAccountBalances, Date pCutDay)
			throws Exception {
		// Authorized categories spend their own positive balance; other categories are routed by
		// type to getNonAuthorizedFounds.
		String category = torderviewfounds.getPk().getCategoria();
		BigDecimal balance = pAccountBalances.getSpecificbalance(category);
		BalanceTypes btypes = BalanceTypes.getBalanceTypes(category);
		if (btypes.isAutorized()) {
			if (balance != null && balance.compareTo(Constant.BD_ZERO) > 0) {
				Tbalance tbalance = (Tbalance) pAccountBalances.getTbalances().getBalanceByCategory(category,
						Integer.valueOf(0), Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(),
						taccount.getCmoneda());
				// Example: category balance 1000 and authorized-but-unused check amount 400 means
				// only 400 can be spent.
				if (category.compareTo("AUTCHE") == 0) { // calculando minimo del
														// saldo de la categoria
														// y el saldo del
														// cheque
					BigDecimal holdbalance = pAccountBalances.getCheckAuthorizedWhithOutUtilized();
					if (balance.compareTo(holdbalance) > 0)
						balance = holdbalance;
				}
				// Skipped when validateViewCredit finds the account has reached the allowed count
				// of overdue payments.
				if (validateViewCredit())
					getAuthorizedFounds(pAccountBalances, torderviewfounds, balance, tbalance.getFvencimiento(),
							pCutDay);
			}
		} else {
			getNonAuthorizedFounds(torderviewfounds, btypes);
		}
	}

	private void getAuthorizedFounds(AccountBalances pAccountBalances, Torderviewfounds torderviewfounds,
			BigDecimal balance, Date pExpirationDate, Date pCutDay) throws Exception {
		BigDecimal ammount = Constant.BD_ZERO;
		// Takes the smaller of balance and pending. Example: pending 200, balance 150 posts 150
		// and leaves 50; balance 250 posts 200 and leaves 0.
		if (balance.compareTo(pendingammount) >= 0) {
			ammount = pendingammount;
			pendingammount = Constant.BD_ZERO;
		} else {
			pendingammount = pendingammount.subtract(balance);
			ammount = balance;
		}
		String status = torderviewfounds.getCestatuscuenta();
		super.updateBeginingDate = true;
		Tbalance tbalance = (Tbalance) pAccountBalances.getTbalances().getBalanceByCategory(
				torderviewfounds.getCategoria_capital(), torderviewfounds.getCgrupobalance_capital(),
				Integer.valueOf(0), Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(),
				taccount.getCmoneda());
		// When the capital category already holds a positive balance, its status is used and the
		// beginning date is not updated.
		if (tbalance != null && tbalance.getSaldomonedacuenta().compareTo(BigDecimal.ZERO) > 0) {
			status = tbalance.getCestatuscuenta();
			updateBeginingDate = false;
		}
		generateAutomatictransaction(torderviewfounds.getCsubsistema(), torderviewfounds.getCtransaccion(),
				torderviewfounds.getVersiontransaccion(), ammount, (pCutDay != null) ? pCutDay : pExpirationDate,
				status, null);
		// The contingent transaction is required; DVI006 is thrown after the first transaction has
		// already been generated.
		if (torderviewfounds.getCtransaccion_cont() == null)
			throw new TorravioException("DVI006", "TRANSACCION AUTOMATICA PARA DAR DE BAJA EL VALOR DEL SOBREGIRO "
					+ "EN EL CONTINGENTE NO DEFININA PARA LA CATEGORIA {0}", torderviewfounds.getPk().getCategoria());
		// The contingent posting goes back to the row's own status and always uses the expiry
		// date, not the cut date.
		status = torderviewfounds.getCestatuscuenta();
		generateAutomatictransaction(torderviewfounds.getCsubsistema(), torderviewfounds.getCtransaccion_cont(),
				torderviewfounds.getVersiontransaccion_cont(), ammount, pExpirationDate, status, status);
	}

	private void getNonAuthorizedFounds(Torderviewfounds torderviewfounds, 
			BalanceTypes pBalanceTypes) throws Exception {
		// Indirect and saving overdrafts run here only for requests in mode "I"; automatic
		// transfers are delegated with this instance so they can read and change the shared state;
		// other types are ignored.
		switch (pBalanceTypes) {
		case INDIRECT_OVERDRAFT:
		case SAVING_OVERDRAFT:
			if (pendingammount.compareTo(Constant.BD_ZERO) > 0) {
				FinancialTransaction ft = (FinancialTransaction) transactionData.getFinancialTransaction();
				if (ft.getFinancialRequest().getMode() != null && ft.getFinancialRequest().getMode().compareTo("I") == 0)
					generateIndirects(torderviewfounds, pBalanceTypes.getCategory());
			}
			break;
		case AUTOMATIC_TRANSFER:
			AutomaticTransfer taf = new AutomaticTransfer();
			taf.generateAuthomatictransfer(torderviewfounds, this);
			break;
		default:
			break;
		}
	}

	private void generateAutomaticOverdraft(Torderviewfounds torderviewfounds) throws Exception {
		// Example: pending 300 with overdraft amount 250 posts nothing and leaves the 300 pending.
		if (pendingammount.compareTo(overdraftamount) <= 0) {
			String category = torderviewfounds.getPk().getCategoria();
			BalanceTypes btypes = BalanceTypes.getBalanceTypes(category);
			switch (btypes) {
			case INDIRECT_OVERDRAFT:
				generateIndirects(torderviewfounds, btypes.getCategory());
				break;
			case SAVING_OVERDRAFT:
				generateIndirects(torderviewfounds, btypes.getCategory());
				break;
			default:
				break;
			}
		}
	}

	private void generateIndirects(Torderviewfounds torderviewfounds, String pCategory) throws Exception {
		// At least one of the cheque or passbook flags must be defined; cheques "1" leads to
		// generateIndirect, anything else to generateVariousdeptor.
		if (tviewproduct.getCheques() == null && tviewproduct.getLibreta() == null)
			throw new TorravioException("DVI007", "SUBSISTEMA {0} GRUPO PRODUCTO {1} "
					+ "PRODUCTO {2} NO DEFINE SI MANEJA CHEQUES O LIBRETAS", taccount.getCsubsistema(),
					taccount.getCgrupoproducto(), taccount.getCproducto());

		if (tviewproduct.getCheques() != null && tviewproduct.getCheques().compareTo("1") == 0) {
			generateIndirect(torderviewfounds, pCategory);
		} else
			generateVariousdeptor(torderviewfounds, pCategory);
	}

	private void generateIndirect(Torderviewfounds torderviewfounds, String pCategory) throws Exception {
		// Acts only for the INDIRECT_OVERDRAFT category; otherwise pendingammount is left
		// unchanged.
		if (pCategory.compareTo(BalanceTypes.INDIRECT_OVERDRAFT.getCategory()) == 0) {
			Detail detail = RequestData.getDetail();
			Field field = detail.findFieldByName("REGISTERINCONSULT");
			if (field != null) {
				String consult = (String) field.getValue();
				// The value is rewritten to "yes" and the field added back to the detail, so
				// registerConsultant's "0" check no longer matches it.
				if (consult != null && consult.compareTo("1") == 0) {
					registerinconsult = true;
					field.setValue("yes");
					RequestData.getDetail().addField(field);
				}
			}
			super.updateBeginingDate = true;
			if (accountBalances.getTbalances() != null) {
				Tbalance tbalance = (Tbalance) accountBalances.getTbalances().getBalanceByCategory(
						torderviewfounds.getPk().getCategoria(), torderviewfounds.getPk().getCgrupobalance(),
						Integer.valueOf(0), Integer.valueOf(0), taccount.getCsucursal(), taccount.getCoficina(),
						taccount.getCmoneda());
				// An already positive balance in this category keeps the beginning date unchanged.
				if (tbalance != null && tbalance.getSaldomonedacuenta().compareTo(BigDecimal.ZERO) > 0) {
					updateBeginingDate = false;
				}
			}
			Dates fecha = new Dates(transactionData.getAccountingdate());
			Date fechavencimiento = fecha.getDate();
			// The whole pending amount is posted with the accounting date as expiry, then cleared.
			generateAutomatictransaction(torderviewfounds.getCsubsistema(), torderviewfounds.getCtransaccion(),
					torderviewfounds.getVersiontransaccion(), pendingammount, fechavencimiento,
					torderviewfounds.getCestatuscuenta(), null);
			pendingammount = Constant.BD_ZERO;
		}
	}

	private void generateVariousdeptor(Torderviewfounds torderviewfounds, String pCategory) throws Exception {
		// Acts only for SAVING_OVERDRAFT, posting the whole pending amount with the contingent
		// transaction and no date, then clearing it.
		if (pCategory.compareTo(BalanceTypes.SAVING_OVERDRAFT.getCategory()) == 0) {
			generateAutomatictransaction(torderviewfounds.getCsubsistema(), torderviewfounds.getCtransaccion_cont(),
					torderviewfounds.getVersiontransaccion_cont(), pendingammount, null, torderviewfounds
							.getCestatuscuenta(), null);
			pendingammount = Constant.BD_ZERO;
		}
	}

	private void fillAccount(Voucher pVoucher) throws Exception {
		// Saved movements in the chosen direction are considered; the first one on a "04" account
		// wins, otherwise taccount ends as the last matching movement's account.
		String debitcredit = reverse == true ? "C" : "D";
		for (Item item : pVoucher.getItems()) {
			if (item.getMovement().getDebitocredito().compareTo(debitcredit) == 0 && item.isSavemovement())
				;
			else
				continue;
			taccount = item.getMovement().getTaccount();
			if (taccount != null && taccount.getCsubsistema() != null && taccount.getCsubsistema().compareTo("04") == 0)
				break;
		}
	}

	/**
	 * Walks items from last to first and stops at the first item without a definition; items with
	 * no template or a code below 1, and items already handled, are skipped.
	 */
	protected void generateReceiveaccount(Voucher pVoucher,BigDecimal pPendingammount) throws Exception {
		pendingammount=pPendingammount;
		List<Item> items = pVoucher.getItems();
		int size = items.size() - 1;
		Item item = null;
		BigDecimal ammount = Constant.BD_ZERO;
		List<Integer> processeditem=new ArrayList<Integer>();
		Integer templatecode;
		List<Item> taxitems;
		BigDecimal ammounttaxes;
		for (int i = size; i >= 0; i--) {
			item = items.get(i);
			if (item.getTitemdefinition() == null)
				break;
			templatecode = item.getTitemdefinition().getCcodigoplantilla();
			if (templatecode == null || templatecode.compareTo(Integer.valueOf(1)) < 0)
				continue;
			if (processeditem.contains(item.getCode()))
				continue;
			BigDecimal valor = item.getMovement().getValormonedacuenta();
			taxitems = item.getTaxesItems(items, item);
			ammounttaxes = item.getTaxesAmmount(taxitems);
			// Item value includes its taxes. Example: pending 100, item 80 plus tax 12 covers 92,
			// leaving 8 pending and 0 on the item; a next item of 50 covers 8 and keeps 42.
			valor = valor.add(ammounttaxes);
			if (valor.compareTo(pendingammount) > 0) {
				valor = valor.subtract(pendingammount);
				ammount = pendingammount;
				pendingammount = Constant.BD_ZERO;
			} else {
				pendingammount = pendingammount.subtract(valor);
				ammount = valor;
				valor = Constant.BD_ZERO;
			}

			// A remainder that carries taxes is turned back into a base amount, and each tax item
			// is recalculated on that base and marked processed so later iterations skip it.
			if ((valor.compareTo(Constant.BD_ZERO) > 0) && (taxitems.size() > 0)) {
				BigDecimal rate = item.getTaxes(items);
				Tcurrencyid tcurrencyid = (Tcurrencyid) FinancialHelper.getInstance().getTcurrencyid(
						taccount.getCmoneda());
				BigDecimal baseamount = valor;
				// The rate is converted from a percentage to a fraction, so 12.5% becomes 0.125 before
				// adding 1.
				rate = rate.divide(new BigDecimal(100));
				rate = rate.add(new BigDecimal(1));
				// Example: remainder 112.50 at rate 12.5 with two decimals gives 112.50 / 1.125 =
				// 100.00, rounded half up.
				valor = baseamount.divide(rate, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
				Tariff tariff;
				BigDecimal taxvalue;
				for (Item obj : taxitems) {
					tariff = new Tariff(item.getMovement().getTaccount(), pVoucher.getFinancialRequest(), obj.getCode(),
							valor);
					taxvalue = tariff.calculate();
					processeditem.add(obj.getCode());
					obj.completeammountParentitem(items, obj, processeditem, taxvalue, taccount.getCmoneda(),null);
				}

			}
			processeditem.add(item.getCode());
			// The item is reset to its uncovered remainder, which is zero when fully covered.
			item.completeammountParentitem(items, item, processeditem, valor, taccount.getCmoneda(),null);
			// A receivable is registered only for the covered part; once pending is zero, later
			// items register nothing.
			if (ammount.compareTo(Constant.BD_ZERO) > 0)
				new ReceiveRegister(pVoucher, item, ammount);
		}
	}

	private boolean validateViewCredit() throws Exception {

		Tprocessdateaccount tprocessdateaccount = transactionData.getTprocessdateaccount(taccount.getPk().getCcuenta(),
				taccount.getPk().getCpersona_compania());
		// Returns false only when both records and both counts exist and the product's limit is at
		// or below the account's count; example: limit 3 and 3 overdue payments returns false.
		// Missing data returns true.
		if (tcreditviewproduct != null && tprocessdateaccount != null
				&& tprocessdateaccount.getNumeropagosvencidos() != null
				&& tcreditviewproduct.getNumeropagosvencidos() != null) {
			if (tcreditviewproduct.getNumeropagosvencidos().compareTo(tprocessdateaccount.getNumeropagosvencidos()) <= 0)
				return false;
		}
		return true;
	}

	private Tconsulttransactioncompany getTconsulttransactioncompany(Voucher pVoucher) throws Exception {
		// Looked up by the request's subsystem, transaction and version.
		Tconsulttransactioncompany tconsulttransactioncompany = FinancialHelper.getInstance()
				.getTconsulttransactioncompany(pVoucher.getFinancialRequest().getSubsystem(),
						pVoucher.getFinancialRequest().getTransaction(),
						pVoucher.getFinancialRequest().getVersion());
		return tconsulttransactioncompany;
	}

	private void registerConsultant(Voucher pVoucher, AccountBalances pAccountBalances) throws Exception {
		Tconsulttransactioncompany tconsulttransactioncompany = null;
		// The lookup runs only for cheque products, so other products always end in DVI004.
		if (tviewproduct.getCheques() != null && tviewproduct.getCheques().compareTo("1") == 0)
			tconsulttransactioncompany = getTconsulttransactioncompany(pVoucher);
		if (reverse == true)
			return;
		boolean error = false;
		// The transaction is rejected when there is no configuration, when the operative condition
		// is "NSO", or when REGISTERINCONSULT is "0".
		if (tconsulttransactioncompany == null || taccount.getCcondicionoperativa().compareTo("NSO") == 0) {
			error = true;
		} else {
			Detail detail = RequestData.getDetail();
			Field field = detail.findFieldByName("REGISTERINCONSULT");
			if (field != null) {
				String consult = (String) field.getValue();
				if (consult != null && consult.compareTo("0") == 0)
					error = true;
			}
		}
		if (error) {
			throw new TorravioException("DVI004", "LA CUENTA {0} NO TIENE FONDOS DISPONIBLES", taccount.getPk()
					.getCcuenta());
		}
		SubsystemTypes subsystemTypes = null;
		try {
			List<Item> items = pVoucher.getItems();
			Item item = null;
			// The first debit movement on the account is passed to the command; it stays null if
			// none matches.
			for (Item obj : items) {
				if (obj.getMovement().getCcuenta().compareTo(taccount.getPk().getCcuenta()) == 0
						&& obj.getMovement().getDebitocredito().compareTo("D") == 0) {
					item = obj;
					break;
				}
			}
			subsystemTypes = SubsystemTypes.getSubsystemTypes(taccount.getCsubsistema());
			CommandConsultant command = (CommandConsultant) subsystemTypes.getCommandConsultant();
			command.register(tconsulttransactioncompany, taccount, item, pAccountBalances);
		} catch (ClassCastException e) {
			throw new TorravioException("FIN056", "LA CLASE {0} NO IMPLEMENTA {1}", subsystemTypes
					.getCommandConsultant(), "CommandConsultant");
		}
	}
	/**
	 * Sums saved cash-category credit movements to this account. Example: credits of 100 and 50
	 * give 150, so a debit of 140 is not processed.
	 */
	private BigDecimal getCreditamount(Voucher pVoucher) throws Exception {
		BigDecimal creditamount=Constant.BD_ZERO;
		for (Item item : pVoucher.getItems()) {
			if (item.isSavemovement()
					&& item.getMovement().getDebitocredito().compareTo("C") == 0
					&& item.getMovement().getTcategorydetail().getPk().getCategoria().compareTo(
							BalanceTypes.CASH.getCategory()) == 0
							&& taccount.getPk().getCcuenta().compareTo(item.getMovement().getCcuenta())==0
						) {
				creditamount=creditamount.add(item.getMovement().getValormonedacuenta());
			}
		}
		return creditamount;
	}

}
