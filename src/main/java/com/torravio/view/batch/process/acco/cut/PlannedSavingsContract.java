package com.torravio.view.batch.process.acco.cut;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.hb.persistence.service.TtransfergiroKey;

import java.sql.Date;

/**
 * Contrato de ahorro programado de una cuenta: la transferencia periodica (giro) vigente que
 * acredita la cuenta desde su cuenta de debito, hasta el vencimiento del contrato.
 */
public class PlannedSavingsContract {

	private static final String HQL_CONTRACT = " from com.torravio.hb.persistence.service.Ttransfergiro t "
			+ " where t.ccuenta_credito = :account and t.ccuenta_debito is not null and t.pk.fhasta = :expiredate ";

	private static final String HQL_SEQUENCE = " select max(t.pk.sgirotransferencia) from com.torravio.hb.persistence.service.Ttransfergiro t ";

	private final String account;

	public PlannedSavingsContract(String pAccount) {
		this.account = pAccount;
	}

	/**
	 * The account's current contract, or null when it has none.
	 */
	public Ttransfergiro obtenerContratoVigente() throws Exception {
		UtilHB utilHB = new UtilHB(HQL_CONTRACT);
		utilHB.setString("account", this.account);
		utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Ttransfergiro) utilHB.getObject();
	}

	public boolean existeContratoVigente() throws Exception {
		return obtenerContratoVigente() != null;
	}

	/**
	 * Ends the account's current contract, kept as history; nothing happens without one.
	 */
	public void expirarContratoVigente() throws Exception {
		Ttransfergiro contract = obtenerContratoVigente();
		if (contract != null)
			Helper.expire(contract);
	}

	/**
	 * The account the current contract debits, or null without a contract.
	 */
	public Taccount getCuentaDebito() throws Exception {
		Ttransfergiro contract = obtenerContratoVigente();
		if (contract == null)
			return null;
		return TransactionHelper.getTransactionData().getAccount(contract.getCpersona_companiadebito(), contract.getCcuenta_debito());
	}

	/**
	 * Renews the contract up to the account's maturity.
	 */
	public void registrarNuevoContrato(FinancialRequest pFinancialRequest) throws Exception {
		Tviewaccount tviewaccount = (Tviewaccount) Helper.getBean(Tviewaccount.class, new TviewaccountKey(this.account,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pFinancialRequest.getCompany()));
		registrarNuevoContrato(pFinancialRequest, tviewaccount.getFvencimiento());
	}

	/**
	 * Renews the contract up to the account's programmed capitalization date.
	 */
	public void registrarNuevoContrato(FinancialRequest pFinancialRequest, Tprocessdateaccount pTprocessdateaccount) throws Exception {
		registrarNuevoContrato(pFinancialRequest, pTprocessdateaccount.getFcapitalizaprogramado());
	}

	/**
	 * The current contract ends, and a new one of the same accounts, amount and transfer, numbered
	 * after the last, runs from now to the maturity, entered by the request's message. Without a
	 * current contract there is nothing to renew.
	 */
	private void registrarNuevoContrato(FinancialRequest pFinancialRequest, Date pMaturity) throws Exception {
		Ttransfergiro contract = obtenerContratoVigente();
		if (contract == null)
			return;
		Ttransfergiro renewal = (Ttransfergiro) contract.cloneMe();
		Helper.expire(contract);
		Long last = (Long) new UtilHB(HQL_SEQUENCE).getObject();
		renewal.setPk(new TtransfergiroKey(last + 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		renewal.setFdesde(ApplicationDates.getDBTimestamp());
		renewal.setFvencimiento(pMaturity);
		renewal.setEstatusgiro("ING");
		renewal.setNumeromensaje(pFinancialRequest.getMessageId());
		Helper.save(renewal);
	}
}
