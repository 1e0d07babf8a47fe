package com.torravio.view.check;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Ttransactionclearingaccountype;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.EventTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

/**
 * Confirma los cheques locales depositados en una cuenta una vez cumplida su retencion: el valor
 * retenido pasa al disponible de la cuenta.
 */
public class ConfirmLocalChecks
{
	/**
	 * Posts the release of the retained amount of the checks of a clearing account type. Batch
	 * requests take the transaction and item from the clearing setup of the type with "L"; other
	 * requests post their own transaction with item 1, or the items they already carry. The item's
	 * pair, when its definition names one, credits the amount back.
	 */
	public Date process(GeneralRequest pGeneralRequest,
						Taccount pTaccount,
						BigDecimal pAmount,
						Integer pTypeAccount) throws Exception
	{
		AccountBalances accountbalances = new AccountBalances(pTaccount,
				ApplicationDates.DEFAULT_EXPIRY_DATE);
		if (accountbalances.getLocalretentions() == null
				|| accountbalances.getLocalretentions().compareTo(pAmount) < 0)
			throw new TorravioException("DVI081","VALOR NO DISPONIBLE EN RETENCIONES LOCALES PARA REALIZAR ESTA TRANSACCION.",new Object[]{});
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
		Integer itemcode = 1;
		if (financialRequest.isBatch()) {
			Ttransactionclearingaccountype tran = ViewHelper.getInstance().getTtransactionclearingaccountype(pTypeAccount,"L");
			financialRequest.setSubsystem(tran.getCsubsistema());
			financialRequest.setTransaction(tran.getCtransaccion());
			financialRequest.setVersion(tran.getVersiontransaccion());
			itemcode = tran.getRubro();
		}
		return post(financialRequest, pTaccount, pTaccount.getPk().getCcuenta(), pTaccount.getCmoneda(), pAmount, itemcode);
	}

	/**
	 * Posts the request with the item and its pair on the account, when it carries no items yet,
	 * continuing the movements of a transaction already run, and answers its accounting date.
	 */
	protected Date post(FinancialRequest pFinancialRequest, Taccount pTaccount, String pAccount, String pCurrency,
			BigDecimal pAmount, Integer pItemcode) throws Exception
	{
		if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
			pFinancialRequest.setSequencemovement(TransactionHelper.getTransactionData().getFinancialTransaction()
					.getFinancialResponse().getSequencemovement());
		if (pFinancialRequest.getItems().isEmpty()) {
			Titemdefinition titemdefinition = new Transaction(pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(),
					pFinancialRequest.getVersion()).getTitemdefinition(pItemcode);
			addItem(pFinancialRequest, pTaccount, pAccount, pCurrency, pAmount, pItemcode);
			if (titemdefinition != null && titemdefinition.getRubro_par() != null)
				addItem(pFinancialRequest, pTaccount, pAccount, pCurrency, pAmount, titemdefinition.getRubro_par());
		}
		new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
				TransactionBalance.getBalanceData());
		return pFinancialRequest.getAccountingDate();
	}

	private void addItem(FinancialRequest pFinancialRequest, Taccount pTaccount, String pAccount, String pCurrency,
			BigDecimal pAmount, Integer pItemcode) throws Exception
	{
		ItemRequest item = new ItemRequest(pItemcode, pTaccount.getPk().getCpersona_compania(), pAccount, 0, pAmount, pCurrency);
		item.setOrigincurrency(pCurrency);
		pFinancialRequest.addItem(item);
	}

	/**
	 * Blocks on a nostro account (product group 91) the value of a confirmed check: the account's
	 * automatic blocking event, with the message of the check's deposit as the document.
	 */
	public void getBlockCheckEvent(GeneralRequest pGeneralRequest, Taccount pTaccount, String pAccount,
			String pCurrency, BigDecimal pAmount, String pMessage) throws Exception
	{
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				pTaccount.getCsubsistema(), EventTypes.AUTOMATIC_BLOCKING.getEvent(), pTaccount.getPk().getCpersona_compania());
		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		financialRequest.setDocument(pMessage);
		if (TransactionHelper.getTransactionData().getFinancialTransaction() != null)
			financialRequest.setSequencemovement(TransactionHelper.getTransactionData().getFinancialTransaction()
					.getFinancialResponse().getSequencemovement());
		addItem(financialRequest, pTaccount, pAccount, pCurrency, pAmount, event.getRubro());
		new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
				TransactionBalance.getBalanceData());
	}

	/**
	 * Marks a check confirmed on a date: its pending copy (partition '1', not confirmed) is
	 * deleted and the check is saved confirmed under partition '0'.
	 */
	public void markConfirm(Tlocalcheckaccount pTlocalcheckaccount, Date pAccountingdate) throws Exception
	{
		SQLQuery qry = Helper.getSession().createSQLQuery("delete from tcuentachequeslocales where rutatransito = :route"
				+ " and cuentagirada = :drawn and numerocheque = :numcheq and particion = '1' and confirmado = '0'");
		qry.setString("route", pTlocalcheckaccount.getPk().getRutatransito());
		qry.setString("drawn", pTlocalcheckaccount.getPk().getCuentagirada());
		qry.setLong("numcheq", pTlocalcheckaccount.getPk().getNumerocheque());
		qry.executeUpdate();
		pTlocalcheckaccount.setConfirmado("1");
		pTlocalcheckaccount.getPk().setParticion("0");
		pTlocalcheckaccount.setFconfirmacion(pAccountingdate);
		Helper.save(pTlocalcheckaccount);
	}
}
