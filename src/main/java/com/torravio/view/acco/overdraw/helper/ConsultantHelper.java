/*
 * Looks up view records of an account with HQL queries run through UtilHB: an observation or route
 * record for a transaction, a route record entered by a user, and the number of protested checks.
 * Each method builds a new UtilHB, sets one of the constant query texts, binds its named
 * parameters from the given object and returns the single result of getObject cast to the expected
 * type.
 */
package com.torravio.view.acco.overdraw.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;

public class ConsultantHelper {

	/**
	 * Matches an observation by accounting date, debit account, company, document, subsystem and
	 * transaction; the status 'ING' is written into the text.
	 */
	private static final String HQL_OBSERVE_IN_CONSULT = "from com.torravio.hb.persistence.acco.view.Tobservableviewaccount p "
			+ " where p.pk.fcontable = :accountingdate "
			+ "	and p.pk.ccuenta_debito =  :debitaccount "
			+ "	and p.pk.cpersona_compania= :cia "
			+ "	and numerodocumento = :documentobs "
			+ "	and csubsistema = :subsystem "
			+ "	and ctransaccion = :transaction "
			+ "	and estatusobservacion in ('ING') ";
	/**
	 * Same filters for route records, with the status taken from the :status parameter.
	 */
	private static final String HQL_ROUTE_IN_CONSULT = "from com.torravio.hb.persistence.acco.view.Trouteviewaccount p "
			+ " where p.pk.fcontable = :accountingdate "
			+ "	and p.pk.ccuenta_debito =  :debitaccount "
			+ "	and p.pk.cpersona_compania= :cia "
			+ "	and numerodocumento = :documentrut "
			+ "	and csubsistema = :subsystem "
			+ "	and ctransaccion = :transaction "
			+ "	and estatusruta in (:status) ";
	/**
	 * Counts the account's checks in status 'PRO' whose fhasta equals the given timestamp.
	 */
	private static final String HQL_COUNT_PROTEST = " select count(*) as cuantos from com.torravio.hb.persistence.acco.view.Tprotestcheck p "
			+ " where p.pk.ccuenta = :account "
			+ "	and p.pk.fhasta = :v_timestamp "
			+ "	and p.cestatuscheque = 'PRO' ";

	/**
	 * Finds a route entered by a given user; the document is matched with like, so a value holding
	 * % acts as a pattern.
	 */
	private static final String HQL_ROUTEINCONSULT = "from com.torravio.hb.persistence.acco.view.Trouteviewaccount p "
			+ " where p.pk.fcontable = :accountingdate "
			+ "	and p.pk.ccuenta_debito =  :debitaccount "
			+ "	and p.pk.cpersona_compania= :cia "
			+ "	and cusuario_ingresa = :user "
			+ "	and numerodocumento like :document "
			+ "	and csubsistema_transaccion = :subsystem "
			+ "	and ctransaccion = :transaction "
			+ "	and estatusruta in (:status) ";

	/**
	 * Uses the key, document, subsystem and transaction of the given record as the search values
	 * and returns the single match from getObject.
	 */
	public Tobservableviewaccount getTransactioninconsult(Tobservableviewaccount pTobservableviewaccount) throws Exception {
		Tobservableviewaccount tobservableviewaccount = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OBSERVE_IN_CONSULT);
		utilHB.setDate("accountingdate", pTobservableviewaccount.getPk().getFcontable());
		utilHB.setString("debitaccount", pTobservableviewaccount.getPk().getCcuenta_debito());
		utilHB.setInteger("cia", pTobservableviewaccount.getPk().getCpersona_compania());
		utilHB.setString("documentobs", pTobservableviewaccount.getNumerodocumento());
		utilHB.setString("subsystem", pTobservableviewaccount.getCsubsistema());
		utilHB.setString("transaction", pTobservableviewaccount.getCtransaccion());
		utilHB.setString("status", "ING");
		tobservableviewaccount = (Tobservableviewaccount) utilHB.getObject();
		return tobservableviewaccount;
	}

	public Trouteviewaccount getTrouteviewaccount(Trouteviewaccount pTrouteviewaccount) throws Exception {
		Trouteviewaccount trouteviewaccount = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROUTE_IN_CONSULT);
		utilHB.setDate("accountingdate", pTrouteviewaccount.getPk().getFcontable());
		utilHB.setString("debitaccount", pTrouteviewaccount.getPk().getCcuenta_debito());
		utilHB.setInteger("cia", pTrouteviewaccount.getPk().getCpersona_compania());
		utilHB.setString("documentrut", pTrouteviewaccount.getNumerodocumento());
		utilHB.setString("subsystem", pTrouteviewaccount.getCsubsistema());
		utilHB.setString("transaction", pTrouteviewaccount.getCtransaccion());
		// Only routes with status ING are returned by this lookup.
		utilHB.setString("status", "ING");
		trouteviewaccount = (Trouteviewaccount) utilHB.getObject();
		return trouteviewaccount;
	}

	/**
	 * Search values come from the request and the account rather than from an example record.
	 */
	public Trouteviewaccount getTrouteviewaccount(FinancialRequest pFr, Taccount pAccount) throws Exception {
		Trouteviewaccount trouteviewaccount = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROUTEINCONSULT);
		utilHB.setDate("accountingdate", pFr.getAccountingdate());
		utilHB.setString("debitaccount", pAccount.getPk().getCcuenta());
		utilHB.setInteger("cia", pFr.getCompany());
		utilHB.setString("user", pFr.getUser());
		// A null document becomes "%", which matches any document number.
		if (pFr.getDocument() != null){
		utilHB.setString("document", pFr.getDocument());
		}else{
			utilHB.setString("document","%");
		}
		utilHB.setString("subsystem", pFr.getSubsystem());
		utilHB.setString("transaction", pFr.getTransaction());
		// This lookup returns only routes with status APR.
		utilHB.setString("status", "APR");
		trouteviewaccount = (Trouteviewaccount) utilHB.getObject();
		return trouteviewaccount;
	}

	public Integer getProtestCheckxxx(String pAccount) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_COUNT_PROTEST);
		utilHB.setString("account", pAccount);
		// Only protest records whose fhasta equals the default expiry timestamp are counted, and
		// the count is returned as the Integer cast of getObject.
		utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		return (Integer)utilHB.getObject();
	}

}
