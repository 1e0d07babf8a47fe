/*
 * Runs, on its own thread, an automatic qualification pass over a company's observed account
 * records for its current accounting date. run opens a Hibernate session and transaction around
 * process. process sums the records still in status ING per debit account and hands each account
 * and its total to ClientAutomaticQualification. It then rewrites that account's ING records
 * according to the verdict. All writes from one pass are committed together after the loop.
 */
package com.torravio.view.observable;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * One instance handles one Detail, and start() executes run on a new thread.
 */
public class AutomaticConsultantProcess extends Thread {
	private Detail pDetail;
	private Logger log = TorravioLogger.getLogger();

	public AutomaticConsultantProcess(Detail detail) {
		this.pDetail = detail;
	}

	@Override
	public void run() {
		try {
			// The session must be installed on Helper before beginTransaction, because every query
			// and saveOrUpdate in process goes through Helper's session.
			Helper.setSession(HbSession.getInstance().getSession());
			Helper.beginTransaction();
			process();
			Helper.commitTransaction();
		} catch (Exception e) {
			log.error("Error en el proceso de calificacion automatica");
			e.printStackTrace();
			return;
		} finally {
			// Runs on both the success and the failure path, so the session opened above is always
			// released.
			Helper.closeSession();
		}
	}

	private void process() throws Exception {
		BalanceData balanceData = new BalanceData();
		// Installs a fresh BalanceData for TransactionBalance during the pass; it is cleaned only
		// when the loop completes.
		TransactionBalance.setBalanceData(balanceData);
		String[] qualification = null;
		log.error("Iniciando proceso de calificacion automatica");

		// REGISTROS OBSERVADOS AGRUPADOS POR CUENTA CON ESTATUS INGRESO
		Taccountingdatebranch fechacontable = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0);
		// Returns one Object[] per debit account: [0] is the account code and [1] is the summed
		// value of its ING records.
		List<Object[]> observados = getTotalObservableViewAccount(pDetail.getCompany(), fechacontable.getFcontable());
		// A single qualifier is reused, and it returns the same verdict array on every call, so
		// qualification must be read before the next process call overwrites it.
		ClientAutomaticQualification qualifier = new ClientAutomaticQualification();
		String cuenta;
		BigDecimal valor;
		List<Tobservableviewaccount> listaObservados = null;
		for (Object[] obs : observados) {
			cuenta = (String) obs[0];
			valor = (BigDecimal) obs[1];

			// PROCESAR LAS QUE SE NECESITA REVISION
			qualification = qualifier.process(cuenta, valor, pDetail.getCompany());

			if (qualification[0].compareTo("A") == 0) {
				// Re-reads the individual records with the same filters plus the account, so every
				// record counted in the total gets the verdict. For example, records of 100 and
				// 250 give a total of 350; if it is approved, both records become APR.
				listaObservados = getObservableViewAccount(pDetail.getCompany(), fechacontable.getFcontable(), cuenta);
				for (Tobservableviewaccount regobs : listaObservados) {
					regobs.setEstatusobservacion("APR");
					regobs.setMotivoestatusobservacion(qualification[1]);
					regobs.setAutomatico("1"); // INDICA FLAG PARA QUE SEA
												// VISUALIZADO POR EL ENCARGADO
					regobs.setFproceso(ApplicationDates.getInstance().getDataBaseTimestamp());
					Helper.saveOrUpdate(regobs);
				}
			}
			if (qualification[0].compareTo("N") == 0) {
				listaObservados = getObservableViewAccount(pDetail.getCompany(), fechacontable.getFcontable(), cuenta);
				for (Tobservableviewaccount regobs : listaObservados) {
					regobs.setEstatusobservacion("NEG");
					regobs.setMotivoestatusobservacion(qualification[1]);
					regobs.setAutomatico("1"); // INDICA FLAG PARA QUE SEA
												// VISUALIZADO POR EL ENCARGADO
					regobs.setFproceso(ApplicationDates.getInstance().getDataBaseTimestamp());
					Helper.saveOrUpdate(regobs);
				}
			}
			// Status stays ING here, so these records still match the ING filter on a later pass
			// for the same accounting date.
			if (qualification[0].compareTo("X") == 0) {
				// QUEDA LA CALIFICACION DECIDIDA POR EL JEFE DE SERVICIOS
				// BANCARIOS DE CADA SUCURSAL
				listaObservados = getObservableViewAccount(pDetail.getCompany(), fechacontable.getFcontable(), cuenta);
				for (Tobservableviewaccount regobs : listaObservados) {
					regobs.setAutomatico("1"); // INDICA QUE LA CALIFICACION
												// ESTE LISTA PERO FALTA UNA
												// CALIFICACION INTERNA
					regobs.setFproceso(ApplicationDates.getInstance().getDataBaseTimestamp());
					Helper.saveOrUpdate(regobs);
				}
			}
		}
		log.error("Proceso de calificacion automatica finalizo");
		balanceData.clean();
	}

	private List<Object[]> getTotalObservableViewAccount(Integer pCompania, Date pFechaContable) throws Exception {
		// Only records whose fhasta equals the default expiry timestamp are included, in both
		// queries.
		String HQL_OBSERVABLE = " select pk.ccuenta_debito, sum(valor) as valor "
				+ " from com.torravio.hb.persistence.acco.view.Tobservableviewaccount "
				+ " where pk.fcontable = :fcontable "
				+ " and pk.cpersona_compania =:cia "
				+ " and pk.fhasta=:v_timestamp "
				+ " and estatusobservacion='ING' group by pk.ccuenta_debito ";

		List<Object[]> observados = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OBSERVABLE);
		utilHB.setInteger("cia", pCompania);
		utilHB.setDate("fcontable", pFechaContable);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		observados = utilHB.getList(false);
		return observados;
	}

	/**
	 * Uses the same filters as getTotalObservableViewAccount, narrowed to one debit account, and
	 * returns the mapped entities rather than totals.
	 */
	private List<Tobservableviewaccount> getObservableViewAccount(Integer pCompania, Date pFechaContable, String pCuenta)
			throws Exception {
		String HQL_OBSERVABLE = " from com.torravio.hb.persistence.acco.view.Tobservableviewaccount "
				+ " where pk.fcontable = :fcontable "
				+ " and pk.cpersona_compania =:cia "
				+ " and pk.ccuenta_debito=:cuenta "
				+ " and pk.fhasta=:v_timestamp "
				+ " and estatusobservacion='ING'";

		List<Tobservableviewaccount> observados = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OBSERVABLE);
		utilHB.setDate("fcontable", pFechaContable);
		utilHB.setInteger("cia", pCompania);
		utilHB.setString("cuenta", pCuenta);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		observados = utilHB.getList(false);
		return observados;
	}
}
